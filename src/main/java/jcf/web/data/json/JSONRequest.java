package jcf.web.data.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jcf.web.RequestTranslator;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * This JSONRequest provides java objects from a JSON data.
 * This is the request translator for request from the client.
 * Client sends HTTP request which has the content-type such as
 * "application/json" or "application/json-rpc".
 * The request body is read as a raw JSON string.
 *
 */
public class JSONRequest
implements RequestTranslator
{
    private static Log log = LogFactory.getLog( JSONRequest.class );
    private HttpServletRequest request = null;
    /**
     * Parsed request body. It stays null until first needed and is then reused, because the
     * request body can be read only once.
     */
    private JSONObject jsonData = null;

    /**
     * Make JSONRequest with HttpServletRequest.
     *
     * @param request HttpServletRequest which is instanciated when
     *                this web application receives the HTTP request
     *                which has content-type of "application/json" or
     *                "application/json-rpc".
     */
    public JSONRequest( HttpServletRequest request )
    {
        Assert.notNull(request, "Request should not be null.");
        this.request = request;
    }

    /**
     * Converts the named member to a bean of the given class. Returns null, with an error log,
     * when the member is not a JSON object.
     */
    public Object getDataSet( Class clazz , String dataSetName )
    {
        Assert.notNull( clazz , "parameter 'class' should not be null.");
        Assert.notNull( dataSetName , "parameter 'dataSetName' should not be null." );
        
        initJSONRequest();
        JSONObject jsonObject = null;
        try{ jsonObject = jsonData.getJSONObject(dataSetName);}
        catch(JSONException e){ 
        	log.error(dataSetName+"is not a JSONObject. Thus, null will be returned.");
        	return null;
        }
        
        return JSONObject.toBean( jsonObject , clazz );
    }

    /**
     * Array counterpart of getDataSet, where each element becomes an instance of clazz. Returns
     * null when the member is not a JSON array.
     */
    public List getDataSetList( Class clazz , String dataSetName )
    {
        Assert.notNull( clazz , "parameter 'class' should not be null.");
        Assert.notNull( dataSetName , "parameter 'dataSetName' should not be null." );

        initJSONRequest();
        
        JSONArray jsonArray = null;
        try{ jsonArray = jsonData.getJSONArray(dataSetName); }
        catch(JSONException e){
        	log.error(dataSetName+"is not a JSONArray. Thus null will be returned.");
        	return null;
        }
        Object[] objectArray = (Object[]) JSONArray.toArray( jsonArray , clazz );

        // The copy goes into a new mutable list, so an empty JSON array yields an empty list
        // rather than null.
        List list = new ArrayList();
        for( int i=0; i<objectArray.length; i++ )
        {
            list.add( objectArray[i] );
        }
        return list;
    }

    /**
     * A missing name gives null. A nested object or array gives its JSON text. Any other value
     * gives String.valueOf, so the number 5 becomes "5".
     */
    public String getVariable( String variableName )
    {
        initJSONRequest();

        Object value = jsonData.get( variableName );
        if( value == null )
        {
            // case 1 : there is no value associated with variableName.
            return null;
        }
        // case 2 : the value of variableName is json array or json object.
        else if( (value instanceof JSONArray)
              || (value instanceof JSONObject)
               )
        {
            return value.toString();
        }
        // case 3 : the value of variableName is normal String value.
        else
        {
            return String.valueOf(value);
        }
    }

    /**
     * Returns only variables(not json object or not json array).
     * if you want the data set which have json object or json array
     * values , then please call {@link JSONRequest#getDataSet(java.lang.Class, java.lang.String) }
     * or {@link JSONRequest#getDataSetList(java.lang.Class, java.lang.String) }.
     */
    public Map getVariables()
    {
        initJSONRequest();
        // The whole body is converted to a HashMap, and nested objects and arrays are then
        // removed. Removal goes through the iterator because the key set changes while it is being
        // walked.
        Map mapValue = (Map) JSONObject.toBean( jsonData , HashMap.class );
        Iterator iter = mapValue.keySet().iterator();
        String key = null;
        Object value = null;
        while( iter.hasNext() )
        {
            key = (String) iter.next();
            value = jsonData.get( key );
            if( (value instanceof JSONObject)
                || (value instanceof JSONArray)
                )
            {
                // json objects and json arrays are not variables, so leave them out.
                iter.remove();
            }
        }
        return mapValue;
    }

    /**
     * Reads and parses the body at most once per instance. A body that is not a well-formed JSON
     * object raises JSONChannelException with the received text attached.
     */
    private void initJSONRequest ()
    {
        if( jsonData==null )
        {
            String line = null;
            BufferedReader bufferReader;
            if( request == null )
            {
                String msg = "Request should not be null. JSON channel requires HttpServletRequest.";
                throw new JSONChannelException(msg);
            }
            try
            {
                bufferReader = new BufferedReader( request.getReader() );
            }
            catch (IOException e)
            {
                throw new JSONChannelException("Exception occures in request.getReader().",e);
            }
            StringBuffer buffer = new StringBuffer();
            try
            {
                while( (line=bufferReader.readLine()) != null )
                {
                    // readLine strips line breaks, which JSON allows to be dropped between tokens.
                    buffer.append(line);
                }
            }
            catch (IOException e)
            {
                throw new JSONChannelException("Exception occures in reading the request body.",e);
            }
            String jsonString = buffer.toString();
            if( log.isDebugEnabled())
            {
                log.debug("Received json data strings : "+jsonString);
            }
            try{
            	jsonData = JSONObject.fromObject( jsonString );
            }
            catch(JSONException e)
            {
            	throw new JSONChannelException("Given json data may not be well-formed(initJSONRequest()). Received json data : "+jsonString,e);
            }
        }
    }


}
