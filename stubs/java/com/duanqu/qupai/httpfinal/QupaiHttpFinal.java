// Stand-in for the video SDK's QupaiHttpFinal (not served): the SDK's HTTP client holder. The
// stand-in engine sends no requests (its licence client refuses without asking a server), so
// initOkHttpFinal() has no client to set up.
package com.duanqu.qupai.httpfinal;

public class QupaiHttpFinal {

    private static final QupaiHttpFinal instance = new QupaiHttpFinal();

    public static QupaiHttpFinal getInstance() {
        return instance;
    }

    public void initOkHttpFinal() {
    }
}
