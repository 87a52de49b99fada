package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble

/**
 * Common type of the item-click callbacks that BubblePopup.setItemClick takes.
 */
interface BubblePopupBaseCallback
