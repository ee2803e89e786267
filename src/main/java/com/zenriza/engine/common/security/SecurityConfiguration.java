/*
 * Binds a security XML document through JAXB into lists of users, cryptography keys and allowed
 * addresses. Callers load it from a file, a stream or a DOM node with getClientConfiguration, then
 * must call init once. Until then getUser, getAnonymousUser, getAllowsList and
 * isAllowLocalhostOnly return nothing useful, because they read state that init builds. init
 * checks each user, records the single anonymous user, hashes the plain or decrypted password with
 * SHA-256 after an optional password policy check, and collects the allowed addresses.
 */
package com.zenriza.engine.common.security;

import com.zenriza.engine.core.security.Role;
import com.drarara.xdi.engine.common.CommonUtils;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import jakarta.xml.bind.JAXB;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@XmlRootElement(name = "security")
@XmlAccessorType(XmlAccessType.FIELD)
public class SecurityConfiguration {

	/**
	 * Passed to init to turn a user's stored password attribute back into plain text; only decrypt
	 * is called here.
	 */
	public interface Encrypt {
		public String encrypt(String s) throws Throwable;
		public String decrypt(String s) throws Throwable;
	}

	public static class Allow {
		@XmlAttribute(name="address",required=true)
		public String address;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class CryptographyKey {
		@XmlAttribute(name="name",required=true)
		public String name;
		@XmlAttribute(name="usage",required=false)
		public String usage;
	}

	/**
	 * Bound from repeated key elements; stays null when the document has none.
	 */
	@XmlElement(name="key")
	private List<CryptographyKey> keys;

	public List<CryptographyKey> getKeys() {
		return keys;
	}

	public static SecurityConfiguration getClientConfiguration(File inFile)
			throws ParserConfigurationException, SAXException, IOException,
			TransformerFactoryConfigurationError, TransformerException {
		InputStream is=null;
		try {
			is=new FileInputStream(inFile);
			return getClientConfiguration(is);
		} finally {
			// The stream is closed in finally even when unmarshalling fails; the null check covers
			// a FileInputStream constructor that threw before it was assigned.
			if (is!=null) {
				is.close();
			}
		}
	}

	public static SecurityConfiguration getClientConfiguration(InputStream inFile)
			throws ParserConfigurationException, SAXException, IOException,
			TransformerFactoryConfigurationError, TransformerException {
		return JAXB.unmarshal(inFile,SecurityConfiguration.class);
	}


	public static SecurityConfiguration getClientConfiguration(Node inConnectionNode) throws TransformerFactoryConfigurationError, TransformerException, IOException
	{
		// The node is first written out as text, then parsed again by JAXB from those bytes.
		Transformer transformer = CommonUtils.getSafeTransformer();

		//use a Transformer for output
		ByteArrayOutputStream   baos = new ByteArrayOutputStream();
		// The writer and the later reader both use the platform default charset, so the round trip
		// decodes the same bytes it encoded.
		OutputStreamWriter osw = new OutputStreamWriter(baos, Charset.defaultCharset());
		DOMSource source = new DOMSource(inConnectionNode);
		StreamResult result = new StreamResult(osw);
		transformer.transform(source, result);
		// Closing the writer flushes its buffered characters into baos; without it toByteArray
		// below could miss the end of the document.
		osw.close();
		baos.close();

		ByteArrayInputStream bais=new ByteArrayInputStream(baos.toByteArray());
		InputStreamReader isr=new InputStreamReader(bais, Charset.defaultCharset());
		
		return JAXB.unmarshal(isr,SecurityConfiguration.class);
	}


	/**
	 * Users defined
	 */
	@XmlElement(name="user")
	private List<User> users;

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class User {
		/**
		 * Whether the user is anonymous
		 */
		@XmlAttribute(name="anonymous",required=false)
		private boolean anonymous=false;

		/**
		 * The user name
		 */
		@XmlAttribute(name="name",required=false)
		private String name;
		/**
		 * The user password (uncrypted)
		 */
		@XmlAttribute(name="uncryptedPassword",required=false)
		private String uncryptedPassword;
		/**
		 * The user password (encrypted)
		 */
		@XmlAttribute(name="password",required=false)
		private String encryptedPassword;
		
		/**
		 * Bound from a single roles attribute, which JAXB reads as a space-separated list of Role
		 * values.
		 */
		@XmlAttribute(name="roles",required=false)
		private List<Role> roles;
		/**
		 * The hashed password (as a string)
		 */
		private String hashedPassword;
		/**
		 * Check if user has role Admin
		 */
		private boolean isAdmin;

		/**
		 * @return true if the user has the Admin or ExecuteAPI role
		 */
		public boolean canExecute() {
			// Unlike isAdmin, a null or empty roles list gives no execute right here.
			if (roles != null && (roles.contains(Role.Admin) || roles.contains(Role.ExecuteAPI))) {
				return true;
			}
			return false;
		}

		public boolean isAdmin() {
			return isAdmin;
		}


		/**
		 * @return the userName
		 */
		public String getName() {
			return name;
		}

		void validate() {
			// An anonymous user may leave out the name; every other user needs a non-empty one.
			if (!anonymous && (getName()==null || getName().isEmpty())) {
				throw new RuntimeException(Messages.getString("SecurityConfiguration.0")); //$NON-NLS-1$
			}
		}

		void init() {
			// A user with no roles counts as admin: roles absent gives true, while roles of only
			// ExecuteAPI gives false.
			isAdmin=roles==null || roles.size()==0 || roles.contains(Role.Admin);
		}
		
		/**
		 * @return roles
		 */
		public List<Role> getRoles() {
			return roles;
		}


		public void setPassword(String inPassword) {
			this.encryptedPassword=inPassword;
		}

		/**
		 * Getter for the hashedPassword component
		 * @return the hashedPassword
		 */
		public String getHashedPassword() {
			return this.hashedPassword;
		}

	}

	/**
	 * Getter for the users component.
	 * @return The Users of this configuration
	 */
	public List<User> getUsers() {
		return this.users;
	}


	/**
	 * Built by init and keyed by user name, so a later user with the same name replaces an earlier
	 * one and the anonymous user may sit under a null key; getUser throws NullPointerException
	 * before init.
	 */
	Map<String,User> userMap=null;

	/**
	 * Returns the user with name.
	 * @param inName User name
	 * @return User upon which we needed details.
	 */
	public User getUser(String inName) {
		return userMap.get(inName);
	}

	/**
	 * Makes repeated init calls do nothing once the first one has finished.
	 */
	boolean init=false;
	
	private boolean enablePasswordSecurityPolicy = false;
	
	/**
	 * Only init checks passwords, so this must be set before init to take effect.
	 */
	public void setEnablePasswordSecurityPolicy(boolean inEnablePasswordSecurityPolicy) {
		enablePasswordSecurityPolicy = inEnablePasswordSecurityPolicy;
	}
	
	private static final String PASSWORD_SECURITY_POLICY_ERROR = Messages.getString("SecurityConfiguration.6");
	
	private static final Pattern PASSWORD_SECURITY_POLICY_PATTERN = Pattern.compile("^(?=\\S{12,}$)(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^A-Za-z\\d\\s]).*$");//at least 12 non-whitespace chars, at least one uppercase, one lowercase, one number, one special char
	
	private static boolean isPasswordCompliantWithSecurityPolicy(String inUncryptedPassword) {
		// Null never matches; with the pattern, "Abcdefghij1!" (12 characters) passes while
		// "Abcdefghi1!" (11) fails.
		if (inUncryptedPassword != null && PASSWORD_SECURITY_POLICY_PATTERN.matcher(inUncryptedPassword).matches()) {
			return true;
		} else {
			return false;
		}
	}

	List<String> allowsList=null;

	User anonymousUser;

	@XmlElement(name="allow")
	private List<Allow> allows;


	public List<String> getAllowsList() {
		return allowsList;
	}
	
	private void validatePasswordSecurityPolicy(String inUserName, String inUncryptedPassword) throws EngineExceptionI {
		if (enablePasswordSecurityPolicy) {
			if (!isPasswordCompliantWithSecurityPolicy(inUncryptedPassword)) {
				throw new EngineExceptionI(PASSWORD_SECURITY_POLICY_ERROR+" (user: "+inUserName+")");
			}
		}
	}
	
	public void init(Encrypt encrypt) throws EngineExceptionI {
		if (!init) {
			userMap=new HashMap<String,User>();
			if (users!=null) {
				for(User user: users) {
					// Display name used only in policy error messages; the map still uses the
					// real, possibly null, name.
					String userName=user.getName()==null?"<anonymous>":user.getName();//$NON-NLS-1$
					// only one user can be anonymous
					if (user.anonymous) {
						// A second anonymous user aborts init with a RuntimeException, leaving
						// init false and userMap partly filled.
						if (anonymousUser!=null) {
							throw new RuntimeException(Messages.getString("SecurityConfiguration.1")); //$NON-NLS-1$						
						} else {
							this.anonymousUser=user;
						}
					}
					// validate runs before the put, so a nameless non-anonymous user never reaches
					// the map.
					user.validate();
					userMap.put(user.getName(),user);
					user.init();

					// The plain password attribute wins; the encrypted one is decrypted only when
					// no plain one is given.
					if (user.uncryptedPassword!=null) {
						try {
							validatePasswordSecurityPolicy(userName, user.uncryptedPassword);
							// The SHA-256 digest bytes go straight into a String with the default
							// charset rather than a hex form, and the password bytes also use the
							// default charset.
							user.hashedPassword=new String(MessageDigest.getInstance("SHA-256").digest(user.uncryptedPassword.getBytes())); //$NON-NLS-1$
						} catch(EngineExceptionI e) {
							// Policy failures pass through unchanged; any other failure, such as a
							// missing SHA-256 algorithm, becomes a RuntimeException.
							throw e;
						} catch(Throwable e) {
							throw new RuntimeException(Messages.getString("SecurityConfiguration.2")+e); //$NON-NLS-1$
						}
					} else {
						if (user.encryptedPassword!=null) {
							try {
								String decryptedPassword = encrypt.decrypt(user.encryptedPassword);
								validatePasswordSecurityPolicy(userName, decryptedPassword);
								user.hashedPassword=new String(MessageDigest.getInstance("SHA-256").digest(decryptedPassword.getBytes())); //$NON-NLS-1$
							} catch(EngineExceptionI e) {
								throw e;
							} catch(Throwable e) {
								throw new RuntimeException(Messages.getString("SecurityConfiguration.3")+e); //$NON-NLS-1$
							}
						}
					}
				}
				
				// This sits inside the users branch, so allowed addresses are collected only when
				// users exist.
				if (allows != null) {
					this.allowsList =new ArrayList<String>();
					for (Allow ad : allows) {
							if (ad.address != null) {
								this.allowsList.add(ad.address);
							}
						}
					if (this.allowsList.size()==1 && (this.allowsList.get(0).equals("localhost") || this.allowsList.get(0).equals("127.0.0.1"))) {//$NON-NLS-1$
						this.allowLocalhostOnly=true;
					}
				}

				init=true;
			} else {
				// A document with no user elements is rejected, and init stays false.
				throw new EngineExceptionI(Messages.getString("SecurityConfiguration.4"));
			}
		}
	}
	
	/**
	 * Returns the same list as getAllowsList: null before init and when there are no allow
	 * elements.
	 */
	public List<String> getRemoteHosts() {
		return this.allowsList;
	}

	public User getAnonymousUser() {
		return this.anonymousUser;
	}

	/**
	 * Stays false unless init finds the single localhost entry.
	 */
	private boolean allowLocalhostOnly=false;

	public boolean isAllowLocalhostOnly() {
		return allowLocalhostOnly;
	}

}
