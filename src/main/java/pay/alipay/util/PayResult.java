/*
 * Copies the three entries of a raw result map into fields. A null map leaves all three null, as
 * does any missing key, and only the status has a getter; the other two appear only through
 * toString.
 */
package pay.alipay.util;

import java.util.Map;

/** The result map of Alipay's PayTask.payV2: "resultStatus" ("9000" = paid), "result", "memo". */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
