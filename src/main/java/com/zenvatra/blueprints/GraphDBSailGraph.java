/*
 * Exposes a remote RDF repository, reached over HTTP, as a Blueprints SailGraph by wrapping an
 * HTTPRepository in a RepositorySail. Loading the class first rewrites the JVM-wide
 * RDFParserRegistry. Each registered parser factory is swapped for a wrapper that disables
 * datatype verification, failure on unknown datatypes and value normalization on every parser it
 * hands out.
 */
package com.zenvatra.blueprints;

import com.tinkerpop.blueprints.impls.sail.SailGraph;

import java.util.Collection;
import java.util.LinkedList;

import net.fortytwo.sesametools.reposail.RepositorySail;

import org.openrdf.repository.http.HTTPRepository;
import org.openrdf.rio.ParserConfig;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFParser;
import org.openrdf.rio.RDFParserFactory;
import org.openrdf.rio.RDFParserRegistry;
import org.openrdf.rio.helpers.BasicParserSettings;
import org.openrdf.sail.Sail;

public class GraphDBSailGraph extends SailGraph {

	static {
		try {
			// Runs once when the class loads, before any constructor, and changes parsing for all
			// code in the JVM that uses this registry.
			ignoreDatatypesInAllParsers();
		} catch (Throwable t) {
			// If this fails, the class cannot be used; later references throw
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(t);
		}
	}

	public GraphDBSailGraph(String repoUrl) {
		super(createSail(repoUrl, null, null));
	}

	public GraphDBSailGraph(String repoUrl, String user, String password) {
		super(createSail(repoUrl, user, password));
	}

	private static Sail createSail(String repoUrl, String user, String password) {
		if (null == repoUrl) {
			throw new IllegalArgumentException("Endpoint URL may not be null");
		}

		HTTPRepository repository = new HTTPRepository(repoUrl);
		// Credentials apply only when both are non-null; passing just one gives unauthenticated
		// access.
		if (user != null && password != null) {
			repository.setUsernameAndPassword(user, password);
		}

		return new RepositorySail(repository);
	}

	private static void ignoreDatatypesInAllParsers() {
		RDFParserRegistry registry = RDFParserRegistry.getInstance();

		// store factories & manipulate the registry after iteration.
		Collection<RDFParserFactory> oldFactories = new LinkedList<RDFParserFactory>();
		Collection<RDFParserFactory> newFactories = new LinkedList<RDFParserFactory>();
		for (RDFFormat format : registry.getKeys()) {
			final RDFParserFactory parserFactory = registry.get(format);

			// modify parser configs of "old" factories
			setParserDatatypeOptions(parserFactory.getParser().getParserConfig());

			// create new parser factory that will modify parser instances
			final RDFParserFactory newParserFactory = new RDFParserFactory() {

				@Override
				public RDFFormat getRDFFormat() {
					return format;
				}

				@Override
				public RDFParser getParser() {
					// Delegates to the original factory, captured by the wrapper, then
					// reconfigures each fresh parser.
					RDFParser parser = parserFactory.getParser();
					setParserDatatypeOptions(parser.getParserConfig());
					return parser;
				}
			};

			oldFactories.add(parserFactory);
			newFactories.add(newParserFactory);
		}

		// modify registry
		for (RDFParserFactory parserFactory : oldFactories) {
			registry.remove(parserFactory);
		}
		// Each wrapper reports the same format as the factory it replaces, so lookups by format
		// now return the wrapper.
		for (RDFParserFactory newParserFactory : newFactories) {
			registry.add(newParserFactory);
		}
	}

	private static void setParserDatatypeOptions(ParserConfig config) {
		// Literals with malformed or unknown datatypes are kept as written instead of rejected,
		// e.g. an integer "01" is not rewritten to "1".
		config.set(BasicParserSettings.VERIFY_DATATYPE_VALUES, false);
		config.set(BasicParserSettings.FAIL_ON_UNKNOWN_DATATYPES, false);
		config.set(BasicParserSettings.NORMALIZE_DATATYPE_VALUES, false);
	}
}
