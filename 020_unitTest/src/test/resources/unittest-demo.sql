-- Table of the unit-test demo service (MariaDB, database test); its rows come from the init SQL of unittest-sql.
CREATE TABLE IF NOT EXISTS UNITTEST_DEMO (
  DEMO_ID VARCHAR(32) NOT NULL PRIMARY KEY,
  DEMO_NAME VARCHAR(100)
)
