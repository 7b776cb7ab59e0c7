// Stand-in for the framework's database kinds; here every kind is kept in MariaDB.
package cn.cerc.db.core;

public enum SqlServerType {
    Mysql, Mssql, Sqlite, Pgsql
}
