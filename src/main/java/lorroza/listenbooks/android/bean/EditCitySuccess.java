/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package lorroza.listenbooks.android.bean;

public class EditCitySuccess {
}
