package jcf.web.struts2;

import java.util.Map;

import jcf.web.ChannelUtil;
import jcf.web.InChannel;
import jcf.web.OutChannel;
import jcf.web.ux.gauce.GauceChannelTest;

import org.apache.struts2.ServletActionContext;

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

	/** Answers the class name of the request translator the dispatcher chose. */
	public String probe() throws java.io.IOException {
		ServletActionContext.getResponse().getWriter().print(ChannelUtil.getChannelContext().getRequestTranslator().getClass().getSimpleName());
		return null;
	}

	/** Echoes the dataset "rows" back, with the metadata a Gauce answer needs. */
	public String rows() {
		OutChannel.setDataSet("rows", GauceChannelTest.withMetadata(InChannel.getDataSetList(GauceChannelTest.Row.class, "rows")));
		OutChannel.send();
		return null;
	}

	public String fail() {
		throw new IllegalStateException("outer", new IllegalArgumentException("root cause"));
	}
}
