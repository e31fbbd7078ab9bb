package jcf.web.struts2;

import java.util.Map;

import jcf.web.InChannel;
import jcf.web.OutChannel;

/**
 * Test action: echoes the request's variables through the channel.
 */
public class EchoAction {

	public String execute() {
		Map variables = InChannel.getVariables();
		OutChannel.setVariables(variables);
		OutChannel.setVariable("count", String.valueOf(variables.size()));
		OutChannel.send();
		return null;
	}

	public String fail() {
		throw new IllegalStateException("outer", new IllegalArgumentException("root cause"));
	}
}
