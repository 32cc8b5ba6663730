package com.galretec.ttskompas.fragment;

/**
 * The competition gifts of HadiahKompetisiFragment, shown inside HadiahActivityFromNotificationBar.
 */
public class HadiahKompetisiFragmentFromNotification extends HadiahKompetisiFragment {
}
