<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="jcf" uri="http://jcf/tags" %>
<% request.setAttribute("CURRENT_ACTION", "/sort.jsp"); %>
<html><body>
<jcf:sort key="name">Name</jcf:sort>
</body></html>
