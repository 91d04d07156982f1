/* Stand-in for the platform's base of SQL-template grids; the grids here use nothing of it. */
package com.welrarix.component.grid.ux.bo;

public abstract class AbstractSqlTemplateBO {
}
