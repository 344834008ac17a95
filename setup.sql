-- Creates the database and user that the tests and the example use; run as root: mariadb -uroot < setup.sql
CREATE DATABASE IF NOT EXISTS excel_import DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'excel'@'%' IDENTIFIED BY 'excel';
GRANT ALL PRIVILEGES ON excel_import.* TO 'excel'@'%';
