-- Tables of the web application (MariaDB, database test). Load with:
--   mariadb -h 127.0.0.1 -P 3306 -u root test < 002_sword/src/main/resources/sword-web.sql

-- page customisation (/pageinfo/getPageInfo, /pageinfo/save)
CREATE TABLE IF NOT EXISTS pd_web_pageinfo (
  uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  system_name VARCHAR(200),
  login_bg_url VARCHAR(500),
  home_logo_url VARCHAR(500),
  theme VARCHAR(50)
);
-- a table made before the login background and home logo columns gets them
ALTER TABLE pd_web_pageinfo ADD COLUMN IF NOT EXISTS login_bg_url VARCHAR(500) AFTER system_name;
ALTER TABLE pd_web_pageinfo ADD COLUMN IF NOT EXISTS home_logo_url VARCHAR(500) AFTER login_bg_url;

-- users and their certificates (log-in: /loginok/*; the users' API /org/user/*)
CREATE TABLE IF NOT EXISTS org_user (
  user_uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  user_code VARCHAR(100),
  user_name VARCHAR(100),
  direct_leader VARCHAR(32),
  sort INT DEFAULT 0,
  zw_uuid VARCHAR(32),
  zw_name VARCHAR(100)
);
-- password = scrypt(salt + password + salt); locked 1 after too many failures; login_fail_time yyyy-MM-dd HH:mm:ss
CREATE TABLE IF NOT EXISTS org_certification (
  user_uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  password VARCHAR(200),
  salt VARCHAR(32),
  locked INT DEFAULT 0,
  login_fail_num INT DEFAULT 0,
  login_fail_time VARCHAR(20)
);
-- departments and roles a user belongs to (/org/user/getUserRelation: grants of menus and resources)
CREATE TABLE IF NOT EXISTS org_dept (
  dept_uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  dept_code VARCHAR(100),
  dept_name VARCHAR(200),
  dept_tree_id VARCHAR(100),
  p_dept_tree_id VARCHAR(100),
  leader_uuid VARCHAR(32),
  ou VARCHAR(1000),
  ou_dept_uuid VARCHAR(1000),
  ou_dept_code VARCHAR(1000),
  ou_dept_tree_id VARCHAR(1000),
  sort INT DEFAULT 0,
  deleted INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS org_dept_user (
  uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  dept_uuid VARCHAR(32),
  user_uuid VARCHAR(32),
  jz INT DEFAULT -1
);
CREATE TABLE IF NOT EXISTS org_role (
  role_uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  role_code VARCHAR(100),
  role_name VARCHAR(200),
  dir_code VARCHAR(100),
  manager_uuid VARCHAR(32),
  sort INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS org_role_user (
  uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  role_uuid VARCHAR(32),
  user_uuid VARCHAR(32)
);

-- log-in logs (/login/log/*); the id of a success log is the log-in's token id, logout_time is set when the session ends
CREATE TABLE IF NOT EXISTS pd_web_login_success_log (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  user_id VARCHAR(32),
  login_time VARCHAR(20),
  logout_time VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS pd_web_login_error_log (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  ip VARCHAR(50),
  error_code INT,
  user_code VARCHAR(100),
  user_id VARCHAR(32),
  error_date VARCHAR(20)
);
-- private key (hex "exponent-modulus") of the RSA key that encrypts a log-in's cookie; id = the log-in's token id
CREATE TABLE IF NOT EXISTS pd_web_login_key (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  rsa_key VARCHAR(1000)
);

-- function resources (/auth/res/*): res_type 1 = folder, 2 = resource (a service URL prefix);
-- is_enable 1 = only granted users may call it (FilterAuth); is_csrf_enable 1 = FilterCSRF checks the Referer
-- (is_referer 1) and/or the CSRFToken (is_token 1)
CREATE TABLE IF NOT EXISTS acl_res (
  res_id VARCHAR(32) NOT NULL PRIMARY KEY,
  res_pid VARCHAR(32),
  res_name VARCHAR(200),
  res_type VARCHAR(1),
  res_url VARCHAR(500),
  res_order INT DEFAULT 0,
  is_enable INT DEFAULT 0,
  is_csrf_enable INT DEFAULT 0,
  is_referer INT DEFAULT 0,
  is_token INT DEFAULT 0
);
-- grants of resources (/auth/set/getResByUser) to a user, a department or a role (user_type user/dept/role)
CREATE TABLE IF NOT EXISTS acl_res_auth (
  uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  res_id VARCHAR(32),
  user_id VARCHAR(32),
  user_type VARCHAR(10)
);

-- menus (/menu/*): menu_type 1 = folder, 2 = menu; grants (/menu/auth/*) to a user, a department or a role
CREATE TABLE IF NOT EXISTS pd_web_menu (
  menu_id VARCHAR(32) NOT NULL PRIMARY KEY,
  menu_name VARCHAR(200),
  menu_type VARCHAR(1),
  menu_open VARCHAR(1),
  menu_pid VARCHAR(32),
  menu_order INT DEFAULT 0,
  menu_icon VARCHAR(200),
  menu_desc VARCHAR(500),
  menu_url VARCHAR(500),
  menu_router VARCHAR(500),
  menu_ctrl VARCHAR(200),
  menu_ctrl_url VARCHAR(500),
  menu_service VARCHAR(500),
  menu_target VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS pd_web_menu_auth (
  uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  menu_id VARCHAR(32),
  user_id VARCHAR(32),
  user_type VARCHAR(10)
);
-- a user's shortcuts (/shortcut/*)
CREATE TABLE IF NOT EXISTS pd_web_shortcut (
  shortcut_id VARCHAR(32) NOT NULL PRIMARY KEY,
  shortcut_menu_id VARCHAR(32),
  shortcut_order INT DEFAULT 0,
  shortcut_user_id VARCHAR(32)
);

-- the administrator: user code swordadmin, password swordadmin (FilterAuth lets it call everything, and it sees
-- every menu)
INSERT IGNORE INTO org_user (user_uuid, user_code, user_name, sort) VALUES ('swordadmin', 'swordadmin', '系统管理员', 0);
INSERT IGNORE INTO org_certification (user_uuid, password, salt, locked, login_fail_num)
  VALUES ('swordadmin', '$s0$e0801$Gc4ORlj0cNkPy5ZL7koI8g==$kLZev5ORnccBU13DRxUu7uHpnbj2o9Ll5FhdXMdeXdY=',
          '619e05acf8e245d99c6e792d23c5e5ff', 0, 0);
