-- The database and user that PlayTime's config.yml names by default (see README).
CREATE DATABASE IF NOT EXISTS playtime;
CREATE USER IF NOT EXISTS 'dbuser'@'localhost' IDENTIFIED BY 'changeme';
CREATE USER IF NOT EXISTS 'dbuser'@'127.0.0.1' IDENTIFIED BY 'changeme';
GRANT ALL ON playtime.* TO 'dbuser'@'localhost', 'dbuser'@'127.0.0.1';
