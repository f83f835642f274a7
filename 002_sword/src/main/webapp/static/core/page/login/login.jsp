<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<%-- the view of /sword/login: posts name and password (and, once the controller asks for it, the captcha) to the
     login controller and goes to the address it answers --%>
<html>
<head>
<meta charset="UTF-8">
<title>登录</title>
</head>
<body>
<form id="login">
	<input type="hidden" name="SwordControllerName" value="login">
	<p><label>用户名 <input name="name" autofocus></label></p>
	<p><label>密码 <input name="password" type="password"></label></p>
	<p id="captcha" hidden><label>验证码 <input name="code"></label> <img alt="验证码"></p>
	<p><button type="submit">登录</button> <span id="message"></span></p>
</form>
<script>
var ctx = '${pageContext.request.contextPath}';
document.getElementById('login').onsubmit = function (event) {
	event.preventDefault();
	fetch(ctx + '/sword/login', { method: 'POST', body: new URLSearchParams(new FormData(this)) })
		.then(function (response) { return response.json(); })
		.then(function (result) {
			if (result.model.success) {
				location.href = ctx + result.model.data;
				return;
			}
			document.getElementById('message').textContent = result.model.message;
			// status 7: the session has failed too often and needs the captcha
			if (result.model.status === '7') {
				document.getElementById('captcha').hidden = false;
				document.querySelector('#captcha img').src = ctx + '/sword/login/captcha?SwordControllerName=captcha&t=' + Date.now();
			}
		});
};
</script>
</body>
</html>
