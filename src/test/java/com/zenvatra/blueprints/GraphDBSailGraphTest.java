/*
 * Tests GraphDBSailGraph against a live repository. The edge tests write through one graph,
 * commit, shut it down, then read back through a fresh graph, so only committed data is seen.
 * target follows an outgoing edge and shuts its graph down.
 */
package com.zenvatra.blueprints;

import static org.junit.Assert.assertEquals;

import com.tinkerpop.blueprints.Direction;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Runs against the repository at $GRAPHDB_URL, such as the one stubs/graphdb starts. */
public class GraphDBSailGraphTest {

	/**
	 * Null when the variable is unset, which the constructor is expected to reject.
	 */
	private static final String URL = System.getenv("GRAPHDB_URL");

	@Test
	public void storesEdgesInTheRepository() {
		assertStoresEdge(new GraphDBSailGraph(URL), "urn:a");
	}

	@Test
	public void storesEdgesWithUserAndPassword() {
		// A different out vertex keeps this edge apart from the other test's edge in the shared
		// repository.
		assertStoresEdge(new GraphDBSailGraph(URL, "user", "secret"), "urn:b");
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesNullUrl() {
		new GraphDBSailGraph(null);
	}

	@Test
	public void keepsInvalidDatatypeValuesAsWritten() {
		GraphDBSailGraph graph = new GraphDBSailGraph(URL);
		// The text is not a valid int, yet the test expects the literal unchanged as the target's
		// id.
		String literal = "\"abc\"^^<http://www.w3.org/2001/XMLSchema#int>";
		graph.loadRDF(new ByteArrayInputStream(("<urn:s> <urn:p> " + literal + " .\n").getBytes()), "urn:", "n-triples", null);
		assertEquals(literal, target(graph, "urn:s", "urn:p"));
	}

	private static void assertStoresEdge(GraphDBSailGraph graph, String out) {
		graph.addEdge(null, graph.addVertex(out), graph.addVertex("urn:in"), "urn:knows");
		graph.commit();
		graph.shutdown();
		assertEquals("urn:in", target(new GraphDBSailGraph(URL), out, "urn:knows"));
	}

	private static String target(GraphDBSailGraph graph, String out, String label) {
		try {
			// With no matching edge, next() throws NoSuchElementException and the test fails.
			return graph.getVertex(out).getEdges(Direction.OUT, label).iterator().next().getVertex(Direction.IN).getId().toString();
		} finally {
			graph.shutdown();
		}
	}
}
