/*
 * Integer codes for the recognition and wake-up states, plus one message code, shared by the
 * classes that implement this interface.
 */
package recog;

public interface IStatus {

    //*****************识别相关**********************
    int STATUS_NONE = 2;

    //引擎已经完成申请资源，可以说话了。
    int STATUS_READY = 3;

    //引擎检测到人说话了。
    int STATUS_SPEAKING = 4;

    //引擎识别中
    int STATUS_RECOGNITION = 5;

    //引擎识别结束，取得结果。
    int STATUS_FINISHED = 6;

    /**
     * Derived rather than written out: 6 + 1 gives 7, so it follows any change to STATUS_FINISHED.
     */
    int STATUS_LONG_SPEECH_FINISHED = STATUS_FINISHED + 1;

      int STATUS_WAITING_READY = 8001;

    int STATUS_WAKEUP_SUCCESS = 7001;

    int STATUS_WAKEUP_EXIT = 7003;

    int STATUS_STOPPED = 10; //引擎停止。
    int WHAT_MESSAGE_STATUS = 9001;

}
