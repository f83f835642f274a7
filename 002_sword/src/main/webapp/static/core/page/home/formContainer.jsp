<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<%-- the view of /sword/formContainer: an empty frame that forms are loaded into --%>
<html>
<head>
<meta charset="UTF-8">
<title>表单</title>
</head>
<body>
</body>
</html>
