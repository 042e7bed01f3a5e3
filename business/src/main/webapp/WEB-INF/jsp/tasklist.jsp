<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, org.obrinix.tasklist.business.*" %>
<!DOCTYPE html>
<html>
<head><title>Task list</title></head>
<body>
<p>User <b><%= session.getAttribute(ActionExecutor.ACTOR_ID) %></b> | <a href="tasklist?action=logout">Log out</a></p>
<form method="post" action="tasklist">
  <input type="hidden" name="action" value="search">
  Process <input name="<%= TaskFinder.SEARCH_PROCESS %>">
  Task <input name="<%= TaskFinder.SEARCH_TASK %>">
  <button type="submit">Search</button>
</form>
<table border="1">
<tr><th>Process</th><th>Instance</th><th>Task</th><th>Task instance</th><th>Status</th><th></th></tr>
<% for (TaskIstanceViewBean task : (List<TaskIstanceViewBean>) request.getAttribute("tasklist")) { %>
<tr>
  <td><%= task.getProcessName() %></td><td><%= task.getProcessInstanceId() %></td>
  <td><%= task.getTaskName() %></td><td><%= task.getTaskInstanceId() %></td>
  <td><%= task.getStatus() == 1 ? "ready" : "started" %></td>
  <td><form method="post" action="tasklist">
    <input type="hidden" name="processId" value="<%= task.getProcessId() %>">
    <input type="hidden" name="processInstanceId" value="<%= task.getProcessInstanceId() %>">
    <input type="hidden" name="taskName" value="<%= task.getTaskName() %>">
    <input type="hidden" name="taskInstanceId" value="<%= task.getTaskInstanceId() %>">
<% if (task.getStatus() == 1) { %>
    <button name="action" value="accept">Accept</button>
<% } else { %>
    <button name="action" value="completeform">Open form</button>
    <button name="action" value="release">Release</button>
<% } %>
  </form></td>
</tr>
<% } %>
</table>
</body>
</html>
