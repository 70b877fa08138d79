// Stand-in of the host platform: see the README.
package com.belrorel.start;

import com.belrorel.core.security.SessionManager;
import com.belrorel.core.security.dao.UserDAO;
import com.belrorel.enterprise.cleaner.Cleaner;
import com.belrorel.util.Context;
import com.belrorel.util.config.ContextProperties;
import com.belrorel.util.plugin.BelroRelPlugin;
import com.belrorel.webservice.AbstractService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.jws.WebService;

import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The platform's start: the Context, then each plug-in installed, its servlets and the web
 * services of the beans served on one HTTP server (port server.port), its scheduled tasks and the
 * cleaners run every schedule.period seconds, its loggers writing to logs/&lt;appender&gt;.log;
 * prints a session of the admin user and the addresses, and runs until stopped.
 */
public class Start {

	private static final List<Logger> loggers = new ArrayList<Logger>();

	public static void main(String[] args) throws Exception {
		Context context = Context.get();
		ContextProperties config = context.getProperties();
		int period = config.getInt("schedule.period", 60);
		int port = config.getInt("server.port", 8080);
		String address = "http://localhost:" + port;
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		ServletContextHandler handler = new ServletContextHandler();

		for (BelroRelPlugin plugin : context.getBeansOfType(BelroRelPlugin.class).values()) {
			plugin.install();
			for (String[] servlet : plugin.getServlets()) {
				handler.addServlet(servlet[1], servlet[2]);
				System.out.println(servlet[0] + ": " + address + servlet[2]);
			}
			for (String task : plugin.getSchedulings())
				scheduler.scheduleAtFixedRate((Runnable) context.getBean(task), period, period, TimeUnit.SECONDS);
			for (Map.Entry<String, String> logger : plugin.getLoggers().entrySet()) {
				new File("logs").mkdirs();
				FileHandler file = new FileHandler("logs/" + logger.getValue() + ".log", true);
				file.setFormatter(new SimpleFormatter());
				Logger category = Logger.getLogger(logger.getKey());
				category.addHandler(file);
				loggers.add(category);
			}
		}
		for (Cleaner cleaner : context.getBeansOfType(Cleaner.class).values())
			scheduler.scheduleAtFixedRate(cleaner, period, period, TimeUnit.SECONDS);

		CXFNonSpringServlet cxf = new CXFNonSpringServlet();
		cxf.setBus(BusFactory.getDefaultBus());
		handler.addServlet(new ServletHolder(cxf), "/services/*");
		for (AbstractService service : context.getBeansOfType(AbstractService.class).values())
			for (Class<?> type : service.getClass().getInterfaces())
				if (type.isAnnotationPresent(WebService.class)) {
					String name = type.getAnnotation(WebService.class).serviceName();
					JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
					factory.setServiceClass(type);
					factory.setServiceBean(service);
					factory.setAddress("/" + name);
					factory.create();
					System.out.println(name + " web service: " + address + "/services/" + name);
				}

		Server server = new Server(port);
		server.setHandler(handler);
		server.start();
		System.out.println("Session of admin, sid: "
				+ SessionManager.get().newSession(context.getBean(UserDAO.class).findById(1)).getSid());
		server.join();
	}
}
