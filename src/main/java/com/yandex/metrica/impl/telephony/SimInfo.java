package com.yandex.metrica.impl.telephony;

/**
 * One active SIM subscription: its MCC and MNC (null when unknown), whether data roaming is on,
 * and the carrier's name.
 */
public final class SimInfo {
    public final Integer mcc;
    public final Integer mnc;
    public final boolean dataRoaming;
    public final String operatorName;

    public SimInfo(Integer mcc, Integer mnc, boolean dataRoaming, String operatorName) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.dataRoaming = dataRoaming;
        this.operatorName = operatorName;
    }
}
