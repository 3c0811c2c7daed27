// Stand-in for the QuickReturn library's view type enum.
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    FOOTER
}
