<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<%-- the view of /sword/home: the user's name, log-out, and the session's CSRF token for the requests that need it --%>
<html>
<head>
<meta charset="UTF-8">
<meta name="CSRFToken" content="${sessionScope.CSRFToken}">
<title>首页</title>
</head>
<body>
<p><span id="user">${sessionScope.user_info.userName}</span> <button id="logout">退出</button></p>
<script>
var ctx = '${pageContext.request.contextPath}';
document.getElementById('logout').onclick = function () {
	fetch(ctx + '/sword/loginout', { method: 'POST', body: new URLSearchParams({ SwordControllerName: 'loginout', opType: '0' }) })
		.then(function (response) { return response.json(); })
		.then(function (result) { location.href = ctx + result.model.data; });
};
</script>
</body>
</html>
