/*
 * Pairs a BillTrack, held as ralveRen, with a WaybillDetail; both have setters and stay null until
 * set.
 */
package track;

import app.waybill.WaybillDetail;

/** A bill's track together with its waybill data. */
public final class BillTrackDetail {
    private BillTrack ralveRen;
    private WaybillDetail waybill;

    public BillTrack getRalveRen() { return ralveRen; }
    public void setRalveRen(BillTrack ralveRen) { this.ralveRen = ralveRen; }
    public WaybillDetail getWaybill() { return waybill; }
    public void setWaybill(WaybillDetail waybill) { this.waybill = waybill; }
}
