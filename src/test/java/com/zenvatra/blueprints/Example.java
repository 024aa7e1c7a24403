package com.zenvatra.blueprints;

import com.tinkerpop.blueprints.Edge;

/** Loads N-Triples from standard input into the graph at args[0] (user name and password: args[1], args[2]) and prints its edges. */
public class Example {

	public static void main(String[] args) {
		// More than two arguments selects the user and password constructor; any arguments beyond
		// the third are ignored.
		GraphDBSailGraph graph = args.length > 2 ? new GraphDBSailGraph(args[0], args[1], args[2]) : new GraphDBSailGraph(args[0]);
		graph.loadRDF(System.in, "urn:", "n-triples", null);
		graph.commit();
		for (Edge edge : graph.getEdges()) {
			System.out.println(edge);
		}
		graph.shutdown();
	}
}
