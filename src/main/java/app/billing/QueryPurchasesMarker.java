/*
 * An empty package-private class with no fields or methods.
 */
package app.billing;

final class QueryPurchasesMarker {
}
