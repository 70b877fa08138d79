// Stand-in of the host platform: see the README.
package com.belrorel.webservice.soap.client;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.ext.logging.LoggingFeature;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.common.gzip.GZIPFeature;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

/**
 * A SOAP client of a service interface: a proxy at the endpoint, that compresses the messages
 * longer than gzipThreshold bytes (-1: none), logs them when log is true, and waits timeout
 * seconds at most (-1: no limit).
 */
public abstract class SoapClient<T> {

	protected T client;

	public SoapClient(String endpoint, Class<T> serviceClass, int gzipThreshold, boolean log, int timeout) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(serviceClass);
		factory.setAddress(endpoint);
		if (gzipThreshold >= 0) {
			GZIPFeature gzip = new GZIPFeature();
			gzip.setThreshold(gzipThreshold);
			factory.getFeatures().add(gzip);
		}
		if (log)
			factory.getFeatures().add(new LoggingFeature());
		client = serviceClass.cast(factory.create());

		Client proxy = ClientProxy.getClient(client);
		HTTPClientPolicy policy = new HTTPClientPolicy();
		policy.setConnectionTimeout(Math.max(timeout, 0) * 1000L);
		policy.setReceiveTimeout(Math.max(timeout, 0) * 1000L);
		((HTTPConduit) proxy.getConduit()).setClient(policy);
	}
}
