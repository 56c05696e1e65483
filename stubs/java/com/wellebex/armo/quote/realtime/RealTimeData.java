// Stand-in for the armo network SDK: one real-time quote record.
package com.wellebex.armo.quote.realtime;

public class RealTimeData {
    /** Prices are integers in thousandths. */
    public static class RealTimeInfo {
        private final int newPrice;

        public RealTimeInfo(int newPrice) {
            this.newPrice = newPrice;
        }

        public int getNewPrice() {
            return newPrice;
        }
    }

    private final RealTimeInfo realTimeInfo;

    public RealTimeData(RealTimeInfo realTimeInfo) {
        this.realTimeInfo = realTimeInfo;
    }

    public RealTimeInfo getRealTimeInfo() {
        return realTimeInfo;
    }
}
