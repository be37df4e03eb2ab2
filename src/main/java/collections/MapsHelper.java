/*
 * Package-private class that declares no fields, constructors or methods.
 */
package collections;

class MapsHelper {}
