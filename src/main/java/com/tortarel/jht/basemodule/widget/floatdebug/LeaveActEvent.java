/*
 * Event with no data; when posted on EventBus, FloatLayout blanks its badge text.
 */
package com.tortarel.jht.basemodule.widget.floatdebug;

public class LeaveActEvent {
}
