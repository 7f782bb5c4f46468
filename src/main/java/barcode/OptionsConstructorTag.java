/*
 * Empty type used only as the third constructor parameter of BarcodeScannerOptions, whose value is
 * ignored.
 */
package barcode;

final class OptionsConstructorTag {
}
