/*
 * Declares an empty package-private class with no fields or methods.
 */
package in.srain.cube.views.ptr.header;

class i {
}
