<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="http://pelvovio.es/procesa" prefix="p" %>
<html>
<head><title>Procesa</title></head>
<body>
<f:view>
	<h:form id="procesa">
		<p:procesa clientHandler="#{procesaBean.handler}"/>
	</h:form>
</f:view>
</body>
</html>
