/*
 * Exercises the homework calls after login: feedback reasons, an explain detail whose file URLs
 * the server serves from the temporary folder, appending an ask, and a Parcel round trip, as well
 * as refusals for no login and an unknown point.
 */
package ucux.frame.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import ucux.entity.homework.Explain;
import ucux.entity.homework.ExplainDetail;

public class HomeworkApiTest extends ApiServerTestBase {

    @Test
    public void reasonsDetailAndAppendedAsk() throws Exception {
        login("demo", "123456");
        List<HomeworkApi.Reason> reasons = HomeworkApi.getFeedbackReasons().toBlocking().single();
        assertEquals(1, reasons.get(0).getType());
        // toString gives the reason's text.
        assertEquals("讲解太快", reasons.get(1).toString());

        ExplainDetail detail = HomeworkApi.getExplainDetail(1).toBlocking().single();
        assertTrue(detail.getExplains().get(1).getContent().endsWith("/files/voice1.amr"));
        byte[] png = {1, 2, 3};
        // The base class hands files.getRoot() to the server, so a file written there is served;
        // the three bytes need not be a real PNG.
        Files.write(new File(files.getRoot(), "hw1.png").toPath(), png);
        byte[] got = new byte[3];
        // The image url is fetched over HTTP and must return exactly the written bytes.
        new DataInputStream(new URL(detail.getPicinfos().getImgurl()).openStream()).readFully(got);
        assertArrayEquals(png, got);

        Explain ask = new Explain(3, 1, "第二步没看懂", "0.50,0.50");
        ExplainDetail updated = HomeworkApi.appendHomeworkAsk(1, Collections.singletonList(ask)).toBlocking().single();
        // The appended ask comes back as the third explain, keeping the sequence id it was built
        // with.
        assertEquals(3, updated.getExplains().size());
        assertEquals("第二步没看懂", updated.getExplains().get(2).getContent());
        assertEquals(3, updated.getExplains().get(2).getExseqid());

        Parcel parcel = Parcel.obtain();
        updated.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writing and reading back through a Parcel keeps all three explains.
        assertEquals(3, ExplainDetail.CREATOR.createFromParcel(parcel).getExplains().size());
    }

    @Test
    public void unknownPointAndNoLoginAreRefused() {
        // No login has been cached yet in this test.
        assertEquals("登录已失效，请重新登录", failure(HomeworkApi.getFeedbackReasons()).getMessage());
        login("demo", "123456");
        assertEquals("作业点不存在", failure(HomeworkApi.getExplainDetail(99)).getMessage());
    }
}
