/*
 * Stand-in for com.gauce.io.GauceInputStream of the Gauce server runtime, which no package registry serves.
 * Written from the calls the jcf library makes; the wire format is described in GauceDataSet.
 */
package com.gauce.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.gauce.GauceDataSet;

/**
 * The datasets of a request body, read on first use.
 */
public class GauceInputStream {

	private final Reader body;

	private Map dataSets;

	public GauceInputStream(Reader body) {
		this.body = body;
	}

	/** The dataset of that name, or null. */
	public GauceDataSet read(String name) {
		if (dataSets == null) {
			dataSets = new HashMap();
			try {
				GauceDataSet.read(new BufferedReader(body), dataSets);
			} catch (IOException e) {
				throw new IllegalStateException("the request can't be read", e);
			}
		}
		return (GauceDataSet) dataSets.get(name);
	}
}
