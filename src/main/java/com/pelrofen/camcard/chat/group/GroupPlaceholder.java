/*
 * Empty package-private class with only a no-argument constructor.
 */
package com.pelrofen.camcard.chat.group;

class GroupPlaceholder {

  GroupPlaceholder() {
  }

}
