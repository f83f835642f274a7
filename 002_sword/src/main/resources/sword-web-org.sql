-- Tables of organisation management (/org/*), beside org_user, org_certification, org_dept,
-- org_dept_user, org_role, org_role_user of sword-web.sql. Load with:
--   mariadb -h 127.0.0.1 -P 3306 -u root test < 002_sword/src/main/resources/sword-web-org.sql

-- posts (岗位) and the posts of a department, with their people
CREATE TABLE IF NOT EXISTS org_gw (
  gw_uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  gw_code VARCHAR(100),
  gw_name VARCHAR(200),
  sort INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS org_dept_gw (
  uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  dept_uuid VARCHAR(32),
  gw_uuid VARCHAR(32),
  extend INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS org_dept_gw_user (
  uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  dept_uuid VARCHAR(32),
  gw_uuid VARCHAR(32),
  user_uuid VARCHAR(32)
);
-- positions (职务)
CREATE TABLE IF NOT EXISTS org_zw (
  zw_uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  zw_code VARCHAR(100),
  zw_name VARCHAR(200)
);
-- role folders (/org/roledir/*)
CREATE TABLE IF NOT EXISTS org_role_dir (
  dir_code VARCHAR(100) NOT NULL PRIMARY KEY,
  dir_name VARCHAR(200),
  p_dir_code VARCHAR(100),
  sort INT DEFAULT 0
);
-- org config (/org/config/*): one row, made with the default password on first read
CREATE TABLE IF NOT EXISTS org_config (
  uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  def_password VARCHAR(100),
  dept_extend_config TEXT,
  person_extend_config TEXT
);
-- org log (/org/log/*); create_date yyyy-MM-dd H:m:s (LogDao)
CREATE TABLE IF NOT EXISTS org_log (
  uuid VARCHAR(32) NOT NULL PRIMARY KEY,
  user_uuid VARCHAR(32),
  create_date VARCHAR(20),
  log_info TEXT,
  operate_info VARCHAR(200)
);

-- the root of the department tree (dept_tree_id 'root'); the tree shows it with SwordInfo.getOrgRootName()
INSERT IGNORE INTO org_dept (dept_uuid, dept_code, dept_name, dept_tree_id, p_dept_tree_id, sort, deleted)
  VALUES ('root', 'root', 'root', 'root', NULL, 0, 0);
