/*
 * Turns a Throwable into an Eclipse error status owned by the core plugin. A caller either gets a
 * MultiStatus whose single child holds the full printed stack trace, or a plain Status that
 * carries the throwable. In both cases a missing message falls back to the root cause's message.
 */
package io.toro.coder.core.util;

import io.toro.coder.core.CoderCoreConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class ExceptionUtil {
    /**
     * Convert a Throwable stacktrace into a MultiStatus
     */
    public static MultiStatus createMultiStatus(String msg, Throwable t) {
        List<Status> childStatuses = new ArrayList<>();

        // Get the stacktrace
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);

        // The whole stacktrace goes into a single child Status
        Throwable root = ExceptionUtils.getRootCause(t);
        // getRootCause may report no root, so the throwable itself stands in; here the root is
        // only used for the fallback message.
        if (root == null) root = t;
        Status status = new Status(IStatus.ERROR, CoderCoreConstants.ID_PLUGIN, sw.toString());
        childStatuses.add(status);

        MultiStatus ms = new MultiStatus(CoderCoreConstants.ID_PLUGIN, IStatus.ERROR,
            childStatuses.toArray(new Status[0]),
                (msg == null ? root.getMessage() : msg),
            t);

        return ms;
    }

    public static IStatus toStatus(String message, Throwable throwable) {
        Throwable root = ExceptionUtils.getRootCause(throwable);
        if (root == null) root = throwable;
        // A null, empty or whitespace-only message counts as absent, so the root cause's localized
        // message is used instead.
        return new Status(IStatus.ERROR, CoderCoreConstants.ID_PLUGIN,
                StringUtils.isBlank(message) ? root.getLocalizedMessage() : message, throwable);
    }


}
