/*
 * Type codes that item classes write as an item's first byte and check against it.
 */
package com.garberex.dicom.network;

interface Item {
  int APPLICATION_CONTEXT_ITEM_TYPE = 0x10;
  int PRESENTATION_CONTEXT_ITEM_TYPE = 0x20;
  int PRESENTATION_CONTEXT_RESPONSE_ITEM_TYPE = 0x21;
  int USER_INFO_ITEM_TYPE = 0x50;
}
