<%@ page contentType="text/html; charset=UTF-8" import="org.obrinix.metadata.*, org.obrinix.tasklist.form.FormDescription" %>
<%!
	static String escape(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String describe(BaseField field) {
		StringBuilder text = new StringBuilder(escape(field.getId()));
		if (field.isMandatory()) text.append(" *");
		if (field.getValidator() != null) text.append(", matching ").append(escape(field.getValidator()));
		if (field.isCombo()) {
			text.append(", one of:");
			for (ComboItem item : field.getItems()) text.append(" &laquo;").append(escape(item.getLabel())).append("&raquo;");
		}
		return text.toString();
	}
%>
<% FormDescription form = (FormDescription) request.getAttribute("formDescription"); %>
<!DOCTYPE html>
<html>
<head><title><%= escape(request.getAttribute("formTitle")) %></title></head>
<body>
<h1><%= escape(request.getAttribute("formTitle")) %></h1>
<% if (request.getAttribute("validationError") != null) { %>
<p style="color: red">The values are not valid: check them against the fields below.</p>
<% } %>
<% if (form != null) { %>
<p>Values (* mandatory):</p>
<ul>
<% for (Field field : form.getFields()) { %>  <li>field <%= describe(field) %></li>
<% } %><% for (Column column : form.getColumns()) { %>  <li>list column <%= describe(column) %></li>
<% } %></ul>
<% } %>
<form method="post" action="tasklist">
  <textarea name="taskformvalues" rows="12" cols="90"><%= escape(request.getAttribute("taskformvalues")) %></textarea><br>
  <button name="action" value="save">Save</button>
  <button name="action" value="complete">Complete</button>
  <button name="action" value="approva">Approve</button>
  <button name="action" value="respingi">Reject</button>
</form>
<p><a href="tasklist?action=search">Back to the task list</a></p>
</body>
</html>
