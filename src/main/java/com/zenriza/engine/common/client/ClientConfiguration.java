/*
 * Maps a client XML document onto named connections, each holding runtimes (host, port,
 * credentials) grouped by a numeric priority, and opens an engine session through one of them.
 * JAXB parses the document from a stream or a DOM node. The first getConnection call then indexes
 * connections by name and builds, for each connection, a sorted chain of Priority nodes. connectTo
 * walks that chain from the lowest priority number. It asks the connection's ElectStrategy for a
 * first runtime, falls back to the other runtimes of the same priority and then to the next
 * priority, and restarts the whole chain up to the connection's retry count.
 */
package com.zenriza.engine.common.client;

import com.zenriza.engine.core.common.LocalSession;
import com.drarara.xdi.engine.common.CommonUtils;
import com.zenriza.engine.common.EngineFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@XmlRootElement(name = "client")
@XmlAccessorType(XmlAccessType.FIELD)
public class ClientConfiguration
{
	/**
	 * Accepted values for the loadBalancing.strategy property; valueOf needs an exact,
	 * case-sensitive match.
	 */
	enum LbStrategies
	{
		random
	}

	public static final Logger logger = LogManager.getLogger("com.zenriza.engine");
	/**
	 * Stays -1 when the connectionTimeout attribute is absent.
	 */
	@XmlAttribute(name = "connectionTimeout")
	private int connectionTimeOut = -1;

	public int getConnectionTimeOut()
	{
		return connectionTimeOut;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Connection
	{

		@XmlAttribute(name = "name", required = true)
		private String name;

		/**
		 * @return the name
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * @return the retry
		 */
		public int getRetry()
		{
			return retry;
		}

		/**
		 * @return the delay
		 */
		public int getDelay()
		{
			return delay;
		}

		@XmlAttribute(name = "retry", required = false)
		private int retry;

		@XmlAttribute(name = "delay", required = false)
		private int delay;

		/**
		 * Not read from XML; it starts as a random pick and is replaced in init only when the
		 * loadBalancing.strategy property names a known value.
		 */
		@XmlTransient
		ElectStrategy strategy = new RandomStrategy();

		@XmlElement(name = "runtime")
		private List<Runtime> runtimes;

		@XmlElement(name = "property")
		private List<Property> properties;

		/**
		 * After init, the head of an ascending chain of Priority nodes linked through next; it is
		 * null when the runtime list is empty.
		 */
		Priority priority;

		Priority getFirstPriority()
		{
			return priority;
		}

		/**
		 * Guards init so the chain and the property map are built only once, even when init is
		 * called again.
		 */
		boolean init = false;

		Map<String, String> mapProperties = new HashMap<String, String>();

		public void init()
		{
			if (!init)
			{
				// A sentinel node numbered Integer.MIN_VALUE heads the chain so that search can
				// insert every real priority after it; it is dropped once all runtimes are placed.
				priority = new Priority();
				priority.connection = this;
				for (Runtime r : runtimes)
				{
					// Fills the runtime's credentials map before the runtime is grouped.
					r.init();
					// search finds or inserts the node for this number; e.g. runtimes with
					// priorities 5, 0, 5 give the chain MIN -> 0 -> 5, with two runtimes under 5.
					Priority current = priority.search(r.priority);
					current.runtimes.add(r);
				}
				// Skips the sentinel, so the first priority tried is the lowest real number.
				priority = priority.next;
				init = true;

				if (properties != null)
				{
					for (Property prop : properties)
					{
						mapProperties.put(prop.name, prop.value);
					}
				}

				// A name that is not an LbStrategies constant makes valueOf throw
				// IllegalArgumentException, which is only logged and leaves the current strategy
				// in place.
				String lbStrat = mapProperties.get("loadBalancing.strategy"); //$NON-NLS-1$
				if (lbStrat != null)
				{
					try
					{
						LbStrategies ls = LbStrategies.valueOf(lbStrat);
						if (ls == LbStrategies.random)
						{
							strategy = new RandomStrategy();
						}
					}
					catch (Exception e)
					{
						logger.warn("An exception occured : ", e); //$NON-NLS-1$
					}
				}

			}
		}
	}

	/**
	 * Returns the first runtime listed in the priority, or null when it has none.
	 */
	static class FirstStrategy implements ElectStrategy
	{
		@Override
		public Runtime elect(Priority priority)
		{
			if (priority.runtimes.size() > 0)
				return priority.runtimes.get(0);
			else
				return null;
		}
	}

	static class RandomStrategy implements ElectStrategy
	{
		@Override
		public Runtime elect(Priority priority)
		{
			if (priority.runtimes.size() > 0)
			{
				// Each call uses a new Random, and every runtime has an equal chance; e.g. with 3
				// runtimes, nextInt(3) yields 0, 1 or 2.
				int i = new Random().nextInt(priority.runtimes.size());
				return priority.runtimes.get(i);
			}
			else
			{
				return null;
			}
		}
	}

	static class RoundRobinStrategy implements ElectStrategy
	{
		/**
		 * Persists across calls, so one instance cycles through positions; it is not reset when a
		 * different Priority is passed.
		 */
		int index = -1;

		@Override
		public Runtime elect(Priority priority)
		{
			if (priority.runtimes.size() > 0)
			{
				index++;
				// Wraps to the start, e.g. size 3 yields 0, 1, 2, 0; it also pulls the index back
				// into range if the list has become shorter.
				if (index >= priority.runtimes.size())
					index = 0;
				return priority.runtimes.get(index);
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * One node of a connection's priority chain: every runtime that shares one priority number,
	 * linked to the neighbouring numbers.
	 */
	static class Priority
	{
		Priority previous;
		Connection connection;
		int number = Integer.MIN_VALUE;
		Priority next;
		List<Runtime> runtimes = new ArrayList<ClientConfiguration.Runtime>();

		public Runtime elect()
		{
			// Delegates to the owning connection's strategy, so all priorities of a connection
			// share one strategy instance.
			return connection.strategy.elect(this);
		}

		// The runtime "tried" places after the elected one, wrapping round, so that each runtime of the priority is tried once
		Runtime elect(Runtime elected, int tried)
		{
			return runtimes.get((runtimes.indexOf(elected) + tried) % runtimes.size());
		}

		public List<Runtime> getRuntimes()
		{
			return runtimes;
		}

		/**
		 * Returns the node numbered exactly number, creating it if missing, and keeps the
		 * next-chain in ascending order. For example, with chain MIN -> 5 and number 2: MIN < 2
		 * and next is 5 > 2, so a node for 2 is inserted between them and found by the recursive
		 * call. A number lower than this node's goes through previous in the mirrored way.
		 */
		Priority search(int number)
		{
			if (this.number == number)
			{
				return this;
			}
			else if (this.number < number)
			{

				if (next == null)
				{
					next = new Priority();
					next.connection = connection;
					next.number = number;
				}
				else if (next.number > number)
				{
					Priority p = next;
					next = new Priority();
					next.connection = connection;
					next.number = number;
					next.next = p;
				}
				return next.search(number);

			}
			else
			{
				if (previous == null)
				{
					previous = new Priority();
					previous.connection = connection;
					previous.number = number;
				}
				else if (previous.number < number)
				{
					Priority p = previous;
					previous = new Priority();
					previous.connection = connection;
					previous.number = number;
					previous.previous = p;

				}
				return previous.search(number);

			}

		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Runtime
	{

		@XmlAttribute(name = "host", required = true)
		private String host;

		/**
		 * @return the host
		 */
		public String getHost()
		{
			return host;
		}

		/**
		 * Guards init so the credentials are copied only once.
		 */
		boolean init = false;

		public void init()
		{
			if (!init)
			{
				// Only non-null attributes become entries, so the map passed to
				// EngineFactory.getEngine holds between zero and three keys.
				if (user != null)
					credentials.put("user", user); //$NON-NLS-1$
				if (encryptedPassword != null)
					credentials.put("password", encryptedPassword); //$NON-NLS-1$
				if (uncryptedPassword != null)
					credentials.put("uncryptedPassword", uncryptedPassword);
				init = true;
			}
		}

		/**
		 * @return the port
		 */
		public int getPort()
		{
			return port;
		}

		/**
		 * @return the password
		 */
		public String getPassword()
		{
			return encryptedPassword;
		}

		/**
		 * Used when the port attribute is absent.
		 */
		@XmlAttribute(name = "port", required = false)
		private int port = 42000;

		/**
		 * Runtimes without a priority attribute all share priority 0.
		 */
		@XmlAttribute(name = "priority", required = false)
		private int priority = 0;

		@XmlAttribute(name = "user", required = false)
		private String user;

		@XmlAttribute(name = "uncryptedPassword", required = false)
		private String uncryptedPassword;

		@XmlAttribute(name = "password", required = false)
		private String encryptedPassword;

		/**
		 * @return the credentials
		 */
		public Map<String, String> getCredentials()
		{
			return credentials;
		}

		Map<String, String> credentials = new HashMap<String, String>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Property
	{
		@XmlAttribute(name = "name", required = true)
		private String name;

		@XmlAttribute(name = "value", required = true)
		private String value;
	}

	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException, InterruptedException, Exception
	{

		FileInputStream fis = new FileInputStream("D:\\work\\stambiaRuntime\\properties\\engines\\ClientConf.xml"); //$NON-NLS-1$
		ClientConfiguration cc = ClientConfiguration.getClientConfiguration(fis);

		while (true)
		{
			cc.connectTo("sharedConnection", null); //$NON-NLS-1$
			Thread.sleep(10);
		}

	}

	public static ClientConfiguration getClientConfiguration(InputStream inputStream) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException
	{
		// Binds the stream straight to this class; connections are indexed later, on the first
		// getConnection call.
		return JAXB.unmarshal(inputStream, ClientConfiguration.class);

	}

	public static ClientConfiguration getClientConfiguration(Node node) throws TransformerFactoryConfigurationError, TransformerException, IOException
	{
		// Round-trips the node through bytes that are encoded and decoded with the same default
		// charset, so the text JAXB reads matches what the transformer wrote.
		Transformer transformer = CommonUtils.getSafeTransformer();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(baos, Charset.defaultCharset());
		transformer.transform(new DOMSource(node), new StreamResult(osw));
		// The writer is closed before toByteArray so that its buffered characters are flushed into
		// baos.
		osw.close();
		baos.close();
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		InputStreamReader isr = new InputStreamReader(bais, Charset.defaultCharset());

		return JAXB.unmarshal(isr, ClientConfiguration.class);

	}

	@XmlElement(name = "connection")
	private List<Connection> connections;

	/**
	 * Built lazily by init and null until the first getConnection call.
	 */
	Map<String, Connection> connectionMap = null;

	public Connection getConnection(String name)
	{
		// Indexes connections on first use; a name that is not configured gives null.
		init();
		return connectionMap.get(name);
	}

	boolean init = false;

	private void init()
	{
		if (!init)
		{
			connectionMap = new HashMap<String, ClientConfiguration.Connection>();
			// If two connections share a name, the later one wins in the map, although each is
			// still initialised.
			for (Connection conn : connections)
			{
				connectionMap.put(conn.getName(), conn);
				conn.init();
			}
			init = true;
		}
	}

	interface ElectStrategy
	{
		Runtime elect(Priority priority);
	}

	public interface ConnectionListener
	{
		public void connecting(int indPriority, int count, String host, int port, String userId);

		public void connected(int indPriority, int count, String host, int port, String userId);

		public void fail(int indPriority, int count, String host, int port, String userId);
	}

	/**
	 * Opens a session by walking the priorities from the lowest number. When every runtime in the
	 * chain has failed, the walk restarts after sleeping delay milliseconds, up to retry times.
	 * With retry 2, the chain is walked three times, and then an exception built from the first
	 * failure is thrown.
	 */
	public LocalSession connectTo(String name, ConnectionListener listener) throws Exception
	{
		Connection connection = getConnection(name);

		if (connection == null)
		{
			// An unknown name fails at once, before any connection attempt.
			throw new Exception(Messages.getString("ClientConfiguration.0") + name + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Priority p = connection.getFirstPriority();

		int retry = 0;
		int tried = 0;
		Runtime elected = null;

		Exception firstException = null;
		while (true)
		{
			// tried is 0 on a fresh priority, so the strategy elects a runtime and the choice is
			// kept as the base for the offsets that follow.
			Runtime rt = (tried == 0) ? (elected = p.elect()) : p.elect(elected, tried);

			try
			{

				if (listener != null)
					listener.connecting(p.number, retry, rt.getHost(), rt.getPort(), null);

				LocalSession session = EngineFactory.getEngine(rt.getHost(), rt.getPort(), rt.getCredentials());

				if (listener != null)
					listener.connected(p.number, retry, rt.getHost(), rt.getPort(), null);

				return session;

			}
			catch (Exception re)
			{
				logger.warn("An exception occured : ", re); //$NON-NLS-1$
				if (listener != null)
					listener.fail(p.number, retry, rt.getHost(), rt.getPort(), null);

				// Only the first failure is kept for the final message; later ones are only
				// logged.
				if (firstException == null)
					firstException = re;

				// Stays in the same priority until each of its runtimes has had one attempt.
				if (++tried < p.runtimes.size())
					continue;
				tried = 0;
				p = p.next;

				// retry is incremented only when the chain is exhausted, so it counts whole passes
				// rather than single attempts.
				if ((p == null) && (retry++ < connection.getRetry()))
				{
					p = connection.getFirstPriority();
					Thread.sleep(connection.delay);
				}

				if (p == null)
					throw new Exception(Messages.getString("ClientConfiguration.1") + firstException + Messages.getString("ClientConfiguration.2")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
