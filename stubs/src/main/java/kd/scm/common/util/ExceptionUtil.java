package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in of the scm exception helpers.
 */
public class ExceptionUtil {

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getErrorInfoDetails(List<OperateErrorInfo> errors) {
        return errors.stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("\n"));
    }
}
