/* Stand-in for the maker's analytics index node: starts the embedded Elasticsearch 2.4.6 node of this server and hands out its client (written from its callers in this project). */
package com.zoho.za.dae.elastic;

import com.calvodex.ads.fw.common.util.ObjectFactory;

import java.io.File;

import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.NodeBuilder;

/**
 * The log index of this server: one embedded Elasticsearch node, local to this JVM (no network
 * transport, no HTTP), keeping its files under the folder named by the setting index.home
 * (relative paths are taken from the working directory). The node starts on the first
 * {@link #getClient()} and is closed when the JVM exits.
 */
public class Node {

	private static org.elasticsearch.node.Node node;

	/**
	 * The client of the index node, starting the node on first use.
	 */
	public static synchronized Client getClient() {
		if (node == null) {
			String indexHome = ObjectFactory.getServiceProperty("index.home", null);
			if (indexHome == null) {
				throw new IllegalStateException("The setting index.home is missing");
			}
			String home = new File(indexHome).getAbsolutePath();
			Settings settings = Settings.settingsBuilder()
					.put("path.home", home)
					.put("cluster.name", "security-logs")
					.put("node.name", "security")
					.put("http.enabled", false)
					.put("index.number_of_shards", 1)
					.put("index.number_of_replicas", 0)
					.build();
			org.elasticsearch.node.Node started = NodeBuilder.nodeBuilder().settings(settings).local(true).node();
			started.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();
			Runtime.getRuntime().addShutdownHook(new Thread(started::close, "index-node-close"));
			node = started;
		}
		return node.client();
	}
}
