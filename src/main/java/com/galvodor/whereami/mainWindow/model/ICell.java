/*
 * Marker interface with no methods; MainCellModel implements it.
 */
package com.galvodor.whereami.mainWindow.model;

public interface ICell {
}
