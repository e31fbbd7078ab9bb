/*
 * JSP body tag that wraps its body in a sort link rendered by a Velocity template. doAfterBody
 * reads the current sortKey and sortOrder parameters and builds a URL from the context path, the
 * CURRENT_ACTION request attribute and the other parameters. It puts these, with the tag's key and
 * type, into a model and writes generate's output to the enclosing writer. generate merges the
 * template named by getTemplate using the velocityEngine bean.
 */
package jcf.web.taglib;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import jcf.configuration.ApplicationProperty;
import jcf.util.HttpUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.springframework.ui.velocity.VelocityEngineUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Sort 태그 레이블 처리.
 * 정렬 링크를 velocity template으로 생성하여 jsp에 출력한다.
 */
public class SortTag extends BodyTagSupport 
{
	private String key;
	private String type = "";
	private String template;
	
	public SortTag() {}

	public int doAfterBody() throws JspException
	{
		BodyContent body = getBodyContent();

		try {

			StringBuffer sb = new StringBuffer();

			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

			// Missing parameters become empty strings, so the template never gets null for sortKey
			// or sortOrder.
			String sortKey = StringUtils.defaultString(request.getParameter("sortKey"));
			String sortOrder = StringUtils.defaultString(request.getParameter("sortOrder"));

			StringBuffer url = new StringBuffer();
			url.append(request.getContextPath());
			url.append(request.getAttribute("CURRENT_ACTION"));
			url.append("?");
			// Carries over every other request parameter but not sortKey and sortOrder.
			String [] excludedParameters = {"sortKey", "sortOrder"};
			url.append(HttpUtil.createParameter(request, excludedParameters));

			// velocity template model
			Map model = new HashMap();
			model.put("sortKey", sortKey);
			model.put("sortOrder", sortOrder);
			model.put("thisKey", key);
			model.put("contextPath", request.getContextPath());
			// The body text reaches the page only through the template; nothing else writes it
			// out.
			model.put("body", body.getString());
			model.put("url", url.toString());
			model.put("type", type);

			JspWriter out = body.getEnclosingWriter();
			out.println(generate(model));

		} catch (Exception e) {
			// Any failure, including a Velocity error from generate, becomes a JspException that
			// keeps only the message, not the cause.
			throw new JspException(e.getMessage());
		}

		// SKIP_BODY means the body is evaluated only once.
		return SKIP_BODY;
	}

	public String generate(final Map model)
	{
		// merge velocity template
		StringWriter writer = new StringWriter();
		VelocityEngine velocityEngine =  (VelocityEngine) WebApplicationContextUtils.getRequiredWebApplicationContext(pageContext.getServletContext()).getBean("velocityEngine");
		try 
		{
			// Velocity errors are rethrown; doEndTag turns them into a JspException.
			VelocityEngineUtils.mergeTemplate(velocityEngine, getTemplate(), model, writer);
		} 
		catch (VelocityException ve) 
		{
			throw ve;
		}

		return writer.toString();
	}

	// Getter/Setter
	public String getKey()
	{
		return key;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}

	public String getTemplate() 
	{
		if(this.template == null) 
		{
			// With no template attribute, the location comes from the sort.template.location
			// application property, read on every call.
			return ApplicationProperty.get("sort.template.location");
		} 
		else 
		{
			return template;
		}
	}

	public void setTemplate(String template) 
	{
		this.template = template;
	}
}
