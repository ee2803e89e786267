/*
 * Builds a dynamic proxy for IEngineServerAPIV1_2 that forwards each call to a remote engine. When
 * a call fails with java.rmi.ConnectException, the proxy retries and then fails over to other
 * configured runtimes. The handler calls getConnection, which keeps the cached runtime while
 * testConnection reports it connected. Otherwise it drops the runtime after the configured retries
 * and calls nextRuntime. nextRuntime walks the priority chain, asking EngineFactory for a remote
 * object from each elected runtime until one succeeds. The methods that read or replace runtime
 * are synchronized on this instance, but the forwarded remote call itself runs outside that lock.
 */
package com.zenriza.engine.common.client;

import com.zenriza.engine.common.EngineFactory;
import com.zenriza.engine.common.IEngineServerAPIV1_2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

public class EngineConnectionForTestProxy {

    /**
     * Supplies the retry count, the delay between attempts and the head of the priority chain. It
     * is set once by the constructor.
     */
    ClientConfiguration.Connection connection;
    int currentPriority;
    int currentPosition;
    /**
     * Cached remote stub. Null means no runtime is held, and the next getConnection call elects
     * one.
     */
    IEngineServerAPIV1_2 runtime;

    /**
     * Returns false when no stub is cached or when isConnected fails with
     * java.rmi.ConnectException. Other RemoteExceptions propagate to the caller.
     */
    private synchronized boolean testConnection() throws RemoteException {
        if (runtime == null) {
            return false;
        }
        try {
            if (runtime.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (java.rmi.ConnectException ex) {
            return false;
        }
    }


    /**
     * With a cached runtime, tests it immediately and then after each delay. It returns the
     * runtime on the first success, or drops it once the retries run out; the runtime is then
     * replaced by election.
     */
    public synchronized IEngineServerAPIV1_2 getConnection() throws InterruptedException, Exception {
        if (runtime != null) {
            int retry = 0;
            for (; ; ) {                            // rétabli connexion
                if (retry > 0) {
                    Thread.sleep(connection.getDelay());
                }
                boolean test = testConnection(); // test de la connexion
                if (!test) {

                    // The counter is compared before it is incremented. With a retry setting of 2,
                    // the runtime is tested three times with two delays before it is dropped; with
                    // 0, it is dropped after the first failed test.
                    if (test || retry++ >= connection.getRetry()) {
                        runtime = null;
                        break;
                    }
                } else {
                    return runtime;
                }
            }
        }
        if (runtime == null) {
            // If every priority level fails, nextRuntime leaves runtime null, so this method
            // returns null.
            nextRuntime();
        }
        return runtime;
    }

    /**
     * Always restarts from the first priority level. Within a level it makes as many attempts as
     * the level has runtimes, then moves to priority.next. It returns true on the first stub
     * obtained and false when the chain ends. Exceptions other than RemoteException, such as
     * NotBoundException, propagate unchanged.
     */
    private synchronized boolean nextRuntime() throws RemoteException, java.rmi.NotBoundException, Exception {
        // Cleared first so that a failed search leaves runtime null rather than the previous stub.
        runtime = null;
        ClientConfiguration.Priority priority = connection.getFirstPriority();
        int tried = 0;
        ClientConfiguration.Runtime elected = null;
        while (true) {

            // The first attempt in a level calls elect() and remembers its choice. Later attempts
            // pass that choice and the attempt count, so a level with 3 runtimes is asked with
            // tried 0, 1 and 2.
            ClientConfiguration.Runtime rt = (tried == 0) ? (elected = priority.elect()) : priority.elect(elected, tried);
            try {
                runtime = (IEngineServerAPIV1_2) EngineFactory.getEngine(rt.getHost(), rt.getPort(), rt.getCredentials()).getRemoteObject();
                return true;
            } catch (RemoteException ex) {

                // A RemoteException counts as one failed attempt. When tried reaches the level's
                // runtime count, the counter resets for the next level.
                if (++tried < priority.runtimes.size())
                    continue;
                tried = 0;
                priority = priority.next;
                if (priority == null) {
                    return false;
                }
            }
        }
    }

    // constructor
    public EngineConnectionForTestProxy(ClientConfiguration.Connection connection) {
        // No connection is made here. Because runtime starts null, the first getConnection call
        // runs an election.
        this.connection = connection;
    }

    // create Java proxy

    public IEngineServerAPIV1_2 createProxy() {
        // Only a ConnectException thrown by the remote method and wrapped by reflection starts
        // recovery. Any other failure is rethrown as caught, including an
        // InvocationTargetException that wraps a different remote error or an exception from
        // getConnection itself.
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object result = null;
                try {
                    // execute the call on the current connection
                    result = method.invoke(getConnection(), args);
                } catch (Throwable ex) {
                    if (ex instanceof InvocationTargetException
                            && ((InvocationTargetException) ex).getTargetException() instanceof java.rmi.ConnectException) {
                        // try a new connection
                        for (; ; )
                        {
                            // Math.max guarantees at least one attempt when the retry setting is
                            // 0. Each attempt sleeps first, so recovery always waits at least one
                            // delay.
                            for (int i = 0; i < Math.max(1, connection.getRetry()); i++) {
                                Thread.sleep(connection.getDelay());
                                try {
                                    // getConnection may return a different runtime than the one
                                    // that failed, since it can drop and re-elect.
                                    return method.invoke(getConnection(), args);
                                } catch (InvocationTargetException ex2) {
                                    if (!(ex2.getTargetException() instanceof java.rmi.ConnectException)) {
                                        // Non-connection failures from the target are unwrapped,
                                        // so the caller sees the remote method's own exception.
                                        throw ex2.getTargetException();
                                    }
                                }
                            }
                            // After a whole batch of attempts fails, forces a fresh election from
                            // the first priority. The original exception is rethrown only when no
                            // runtime accepts; otherwise the outer loop runs another batch, with
                            // no other bound.
                            if (!nextRuntime()) {
                                throw ex;
                            }
                        }
                    } else {
                        throw ex;
                    }
                }
                return result;
            }
        };
        // The proxy implements only IEngineServerAPIV1_2, loaded with that interface's class
        // loader.
        return (IEngineServerAPIV1_2) Proxy.newProxyInstance(IEngineServerAPIV1_2.class.getClassLoader(),
                new Class[]{IEngineServerAPIV1_2.class},
                handler);
    }
}
