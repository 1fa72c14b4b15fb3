// Stand-in for the Torch SDK's event reporter; what Torch would report is kept in reports for a test or start to read.
package com.ak.torch.core.report;

import com.ak.torch.base.bean.TorchAdBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TorchEventReporter {
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final int event;
    private int errorCode;

    public TorchEventReporter(TorchAdBean adBean, int event, int progress, int extra) {
        this.event = event;
    }

    public TorchEventReporter setState(int state) {
        return this;
    }

    public TorchEventReporter setMode(int mode) {
        return this;
    }

    public TorchEventReporter setError(int code, String message) {
        errorCode = code;
        return this;
    }

    public void report() {
        reports.add("event " + event + (errorCode == 0 ? "" : " error " + errorCode));
    }
}
