-- Table of the persistence component's demo entity (used by the 005_core tests)
CREATE TABLE IF NOT EXISTS SWORD_CORE_DEMO (
  ID VARCHAR(40) NOT NULL PRIMARY KEY,
  DEMO_NAME VARCHAR(64),
  AMOUNT INT,
  CREATETIME DATETIME
);
