package com.dornemex.bos.qing.imexport.model;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.strategy.IQHFStrategy;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.Map;

/**
 * Environment data written into and read back from the package meta XML. The constructor is
 * private, so new instances come only from Builder or from this class.
 * 环境参数
 * 用于导出数据时记录导出环境
 */
public class Environment {

	private Account account;
	private Product product;
	private Client client;
	private Server server;
	private UserContext userContext;
	private String sceneType;
	
	/**
	 * Private, so instances come only from Builder's create methods; fromXml then fills an
	 * existing instance.
	 */
	private Environment() {}

	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}
	public Product getProduct() {
		return product;
	}
	public void setProduct(Product product) {
		this.product = product;
	}
	public Client getClient() {
		return client;
	}
	public void setClient(Client client) {
		this.client = client;
	}
	public Server getServer() {
		return server;
	}
	public void setServer(Server server) {
		this.server = server;
	}
	public UserContext getUserContext() {
		return userContext;
	}
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}
	
	public String getSceneType() {
		return this.sceneType;
	}
	
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
	/**
	 * Each create method starts a fresh Environment and copies sceneType onto it. The builder can
	 * be reused.
	 * The three create methods differ in how much they fill. createBlank sets only sceneType.
	 * createHasProduct adds a Product filled by the IQHFStrategy. createHasEnvironment builds all
	 * five parts and lets the strategy fill them.
	 */
	public static class Builder {
		
		private String sceneType;//场景类型
		
		public String getSceneType() {
			return sceneType;
		}
		
		public Builder setSceneType(String sceneType) {
			this.sceneType = sceneType;
			return this;
		}
		
		/**
		 * Makes all five sections non-null before the strategy fills in values.
		 * Creates all five parts empty before the strategy runs, so the strategy receives non-null
		 * parts and toXml writes every child element.
		 */
		private void construct(Environment environment) {
			environment.setSceneType(sceneType);
			environment.account = new Account();
			environment.product = new Product();
			environment.client = new Client();
			environment.server = new Server();
			environment.userContext = new UserContext();
		}
		
		/**
		 * 创建一个空的环境变量数据对象
		 * Account, Product, Client, Server and UserContext stay null, so toXml writes only the
		 * sceneType attribute.
		 * @return
		 */
		public Environment createBlank() {
			// Every section stays null here, so toXml writes only the sceneType attribute.
			Environment environment = new Environment();
			environment.setSceneType(sceneType);
			return environment;
		}
		
		/**
		 * 创建含有产品信息的环境变量对象
		 * @return
		 */
		public Environment createHasProduct() {
			return assignProductValue();
		}
		
		private Environment assignProductValue() {
			// The lookup runs on every call. A missing IQHFStrategy registration fails with a
			// RuntimeException instead of returning a partly filled object.
			IQHFStrategy qhfStrategy = CustomStrategyRegistrar.getStrategy(IQHFStrategy.class);
			if (qhfStrategy == null) {
				throw new RuntimeException("cannot found the implement of IQHFStrategy.");
			}
			
			Environment environment = new Environment();
			environment.setSceneType(sceneType);
			// Only Product is created. The other sections stay null, so toXml emits only the
			// Product child.
			environment.product = new Product();
			qhfStrategy.assignProductValue(environment);
			
			return environment;
		}

		/**
		 * 创建含有环境变量信息的环境变量对象
		 * @return
		 */
		public Environment createHasEnvironment(QingContext qingContext) {
			return assignEnvironmentValue(qingContext);
		}
		
		private Environment assignEnvironmentValue(QingContext qingContext) {
			// Same strategy requirement as assignProductValue, but all sections are pre-created by
			// construct first.
			IQHFStrategy qhfStrategy = CustomStrategyRegistrar.getStrategy(IQHFStrategy.class);
			if (qhfStrategy == null) {
				throw new RuntimeException("cannot found the implement of IQHFStrategy.");
			}
			Environment environment = new Environment();
			// Must run before the strategy call: it sets sceneType and creates the parts the
			// strategy writes into.
			construct(environment);
			qhfStrategy.assignEnvironmentValue(environment, qingContext);
			return environment;
		}
	}

	
	/**
	 * Null sections are skipped, so the element lists only the sections that exist. Child order is
	 * always Account, Product, Client, Server, UserContext.
	 * Null parts are skipped, so blank or product-only environments produce fewer child elements.
	 * fromXml leaves a part untouched when its element is missing, so such an environment reads
	 * back with the same parts null.
	 */
	public IXmlElement toXml() {
		IXmlElement result = XmlUtil.createNode("Environment");
		result.setAttribute("sceneType", sceneType);
		if (account != null) result.addChild(account.toXml());
		if (product != null) result.addChild(product.toXml());
		if (client != null) result.addChild(client.toXml());
		if (server != null) result.addChild(server.toXml());
		if (userContext != null) result.addChild(userContext.toXml());
		return result;
	}
	
	/**
	 * Each section is replaced only when its element is present. A section with no element keeps
	 * its current value.
	 * Rebuilds each part only when its element exists. Otherwise the field keeps whatever it
	 * already held.
	 */
	public void fromXml(IXmlElement xml, String type, String version) {
		// Always overwritten, even when the attribute is absent.
		sceneType = xml.getAttribute("sceneType");
		IXmlElement accountXml = xml.getChild("Account");
		if (accountXml != null) {
			account = new Account();
			account.setId(accountXml.getAttribute("id"));
			account.setName(accountXml.getAttribute("name"));
		}
		
		// Product attributes left empty by Product.toXml come back as missing attributes here.
		IXmlElement productXml = xml.getChild("Product");
		if (productXml != null) {
			product = new Product();
			product.setName(productXml.getAttribute("name"));
			product.setVersion(productXml.getAttribute("version"));
			product.setSerialNo(productXml.getAttribute("serialNo"));
		}
		IXmlElement clientXml = xml.getChild("Client");
		if (clientXml != null) {
			client = new Client();
			client.setBrowser(clientXml.getAttribute("browser"));
			client.setBrowserVersion(clientXml.getAttribute("browserVersion"));
			client.setClientOS(clientXml.getAttribute("clientOS"));
		}
		IXmlElement serverXml = xml.getChild("Server");
		if (serverXml != null) {
			server = new Server();
			server.setServerOS(serverXml.getAttribute("serverOS"));
			server.setServerOSVersion(serverXml.getAttribute("serverOSVersion"));
		}
		IXmlElement userContextXml = xml.getChild("UserContext");
		if (userContextXml != null) {
			userContext = new UserContext();
			// systemVars is read as JSON text, the reverse of UserContext.toXml.
			// Expects a systemVars child whenever UserContext is present, matching what toXml
			// always writes.
			userContext.setSystemVars(JsonUtil.decodeFromString((userContextXml.getChild("systemVars").getText()), Map.class));
		}
	}
	
	public static class Account {
		private String id;
		private String name;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 * Writes both attributes without empty checks, unlike Product.toXml.
		 */
		public IXmlElement toXml() {
			IXmlElement element = XmlUtil.createNode("Account");
			element.setAttribute("name", name);
			element.setAttribute("id", id);
			return element;
		}
	}
	
	public static class Product{
		private String serialNo;
		private String name;
		private String version;
		public String getSerialNo() {
			return serialNo;
		}
		public void setSerialNo(String serialNo) {
			this.serialNo = serialNo;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		
		public IXmlElement toXml() {
			IXmlElement element = XmlUtil.createNode("Product");
			// Empty fields are left out entirely, unlike Account, Client and Server, which always
			// write their attributes.
			if (StringUtils.isNotEmpty(name)) element.setAttribute("name", name);
			if (StringUtils.isNotEmpty(version)) element.setAttribute("version", version);
			if (StringUtils.isNotEmpty(serialNo)) element.setAttribute("serialNo", serialNo);
			return element;
		}
	}
	
	public static class Client {
		private String browser;
		private String browserVersion;
		private String clientOS;
		public String getBrowser() {
			return browser;
		}
		public void setBrowser(String browser) {
			this.browser = browser;
		}
		public String getBrowserVersion() {
			return browserVersion;
		}
		public void setBrowserVersion(String browserVersion) {
			this.browserVersion = browserVersion;
		}
		public String getClientOS() {
			return clientOS;
		}
		public void setClientOS(String clientOS) {
			this.clientOS = clientOS;
		}
		
		public IXmlElement toXml() {
			IXmlElement element = XmlUtil.createNode("Client");
			element.setAttribute("browser", browser);
			element.setAttribute("browserVersion", browserVersion);
			element.setAttribute("clientOS", clientOS);
			return element;
		}
	}
	
	public static class Server {
		private String serverOS;
		private String serverOSVersion;
		public String getServerOS() {
			return serverOS;
		}
		public void setServerOS(String serverOS) {
			this.serverOS = serverOS;
		}
		public String getServerOSVersion() {
			return serverOSVersion;
		}
		public void setServerOSVersion(String serverOSVersion) {
			this.serverOSVersion = serverOSVersion;
		}
		
		public IXmlElement toXml() {
			IXmlElement element = XmlUtil.createNode("Server");
			element.setAttribute("serverOS", serverOS);
			element.setAttribute("serverOSVersion", serverOSVersion);
			return element;
		}
	}
	
	public static class UserContext {
		private Map<String,String> systemVars;

		public Map<String,String> getSystemVars() {
			return systemVars;
		}

		public void setSystemVars(Map<String,String> systemVars) {
			this.systemVars = systemVars;
		}
		/**
		 * systemVars is stored as JSON inside a CDATA section, so its text needs no XML escaping;
		 * fromXml decodes it back into a Map.
		 */
		public IXmlElement toXml() {
			IXmlElement element = XmlUtil.createNode("UserContext");
			IXmlElement systemVarNode = XmlUtil.createNode("systemVars");
			// The map is stored as JSON inside CDATA so that any characters in keys or values
			// survive the XML round trip.
			XmlUtil.addCdata(systemVarNode, JsonUtil.encodeToString(systemVars));
			element.addChild(systemVarNode);
			return element;
		}
	}
}
