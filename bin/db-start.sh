#!/usr/bin/env bash
# Starts the local MariaDB (Debian's mariadb-server) and creates the database and user that
# src/main/resources/security.properties names. Localhost only.
set -e
cd "$(dirname "$0")/.."
props=src/main/resources/security.properties
setting() { grep "^$1=" "$props" | cut -d= -f2-; }
user=$(setting db.username)
password=$(setting db.password)
database=$(setting db.url | sed -E 's#.*/([^/?]+)(\?.*)?$#\1#')

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
	(mariadbd-safe --user=mysql --bind-address=127.0.0.1 >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mariadb-admin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$database\`;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
GRANT ALL PRIVILEGES ON *.* TO '$user'@'localhost';
SET GLOBAL local_infile = 1;
SQL
echo "MariaDB is up: database $database, user $user"
