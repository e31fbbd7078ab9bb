/*
 * Stand-in for com.gauce.io.GauceOutputStream of the Gauce server runtime, which no package registry serves.
 * Written from the calls the jcf library makes; the wire format is described in GauceDataSet.
 */
package com.gauce.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import com.gauce.GauceDataSet;
import com.gauce.GauceException;

/**
 * Collects the answer's datasets, messages and exceptions and writes them all when closed. What
 * comes after the first close is left out.
 */
public class GauceOutputStream {

	private final PrintWriter out;

	private final List dataSets = new ArrayList();

	private final List messages = new ArrayList();

	private final List exceptions = new ArrayList();

	private boolean closed;

	public GauceOutputStream(PrintWriter out) {
		this.out = out;
	}

	/** Announces a dataset: its place in the answer is where it was first announced. */
	public void fragment(GauceDataSet dataSet) {
		if (!closed && !dataSets.contains(dataSet)) {
			dataSets.add(dataSet);
		}
	}

	public void write(GauceDataSet dataSet) throws IOException {
		fragment(dataSet);
	}

	public void addMessage(String message) {
		if (!closed) {
			messages.add(message);
		}
	}

	public void addException(GauceException exception) {
		if (!closed) {
			exceptions.add(exception);
		}
	}

	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		for (int i = 0; i < dataSets.size(); i++) {
			((GauceDataSet) dataSets.get(i)).print(out);
		}
		for (int i = 0; i < messages.size(); i++) {
			out.print("MESSAGE\t" + messages.get(i) + "\n");
		}
		for (int i = 0; i < exceptions.size(); i++) {
			GauceException exception = (GauceException) exceptions.get(i);
			out.print("EXCEPTION\t" + exception.getType() + "\t" + exception.getCode() + "\t" + exception.getMessage() + "\n");
		}
		out.flush();
	}
}
