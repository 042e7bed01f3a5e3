<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Task list: log in</title></head>
<body>
<h1>Task list</h1>
<form method="post" action="tasklist">
  <label>User id <input name="userId" autofocus></label>
  <button type="submit">Log in</button>
</form>
</body>
</html>
