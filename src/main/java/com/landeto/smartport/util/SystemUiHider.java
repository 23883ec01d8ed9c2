package com.landeto.smartport.util;

/**
 * Hides and shows the system UI of a full-screen activity. InfoHelperActivity only declares a
 * field of this type and never sets it, so no member is needed.
 */
public abstract class SystemUiHider {
}
