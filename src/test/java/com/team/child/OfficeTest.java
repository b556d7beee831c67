/*
 * Checks the office service classes against the backend and the local DAOs, and then the visit
 * screens and the common tab screen. Service calls such as list, add, mod, view and del go to the
 * server and are read back through the same service, while DAO saves are read back from the local
 * store. Screens that are fragments are shown in FragmentHost by setting its static fragment field
 * before each build. Most names, counts and values asserted are the data the backend holds for
 * user "1001".
 */
package com.team.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.dao.AttenceDao;
import com.team.child.dao.BroadcastDao;
import com.team.child.dao.CheckPhotoDao;
import com.team.child.dao.CityDao;
import com.team.child.dao.CustomerDao;
import com.team.child.dao.GpsDao;
import com.team.child.dao.MerchanDao;
import com.team.child.dao.ProvinceDao;
import com.team.child.logic.CheckPhotoServices;
import com.team.child.logic.ContactService;
import com.team.child.logic.CustomerService;
import com.team.child.logic.CustomerVisitService;
import com.team.child.logic.DailyReportService;
import com.team.child.logic.DwintervalMinsService;
import com.team.child.logic.GPSService;
import com.team.child.logic.MerchandiseService;
import com.team.child.logic.OrderListService;
import com.team.child.logic.ProvinceService;
import com.team.child.logic.PushChannelService;
import com.team.child.model.AttenceInfo;
import com.team.child.model.BroadCast;
import com.team.child.model.Checkphoto;
import com.team.child.model.Contact;
import com.team.child.model.Customer;
import com.team.child.model.CustomerVisit;
import com.team.child.model.CustomerVisitDetail;
import com.team.child.model.DailyReport;
import com.team.child.model.DwInterval;
import com.team.child.model.Merchandise;
import com.team.child.model.Order;
import com.team.child.model.OrderDetail;
import com.team.child.model.PushChannel;
import com.team.child.ui.CheckParentSipervisorActivity;
import com.team.child.ui.CommonTabActivity;
import com.team.child.ui.CustomerVisitDetailActivity_;
import com.team.child.ui.fragment.CustomerVisitFragment_;
import com.team.child.ui.fragment.VisitCreateFragment_;
import com.team.child.ui.fragment.VisitCurrentFragment_;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OfficeTest extends AppTestBase {

	@Test
	public void contactsAreListed() throws Exception {
		// The backend holds exactly two contacts for uid "1001".
		List<Contact> contacts = new ContactService().list("1001");
		assertEquals(2, contacts.size());
	}

	@Test
	public void customersMerchandiseAndOrdersAreListedStoredAndChanged() throws Exception {
		List<Customer> customers = new CustomerService().list("1001");
		assertEquals("鼓楼社区", customers.get(0).getName());
		// The first downloaded customer is saved locally, and findAll then returns just that one
		// row.
		new CustomerDao(app).save(customers.get(0));
		assertEquals(1, new CustomerDao(app).findAll().size());

		List<Merchandise> goods = new MerchandiseService().list("1001");
		// The retail price is a double, compared with a tolerance of 0.001.
		assertEquals(129.0, goods.get(0).getRetailPrice(), 0.001);
		for (Merchandise m : goods) {
			new MerchanDao(app).save(m);
		}
		// After saving every item, a query by type id "2" must return the mask first, and
		// getAllMerchanseType yields an array whose first element holds two entries.
		assertEquals("儿童口罩", new MerchanDao(app).findAllByMtypeid("2").get(0).getName());
		assertEquals(2, new MerchanDao(app).getAllMerchanseType()[0].size());

		OrderListService orders = new OrderListService();
		// Order amounts, dates and detail fields are all strings, and the single detail of 2 at
		// 129 matches the amount of 258.
		Order o = new Order();
		o.setUid("1001");
		o.setCustomerid("1");
		o.setAmount("258");
		o.setAskeddate("20261215");
		List<OrderDetail> details = new ArrayList<OrderDetail>();
		OrderDetail d = new OrderDetail();
		d.setMid("1");
		d.setNumber("2");
		d.setPrice("129");
		details.add(d);
		o.setDetails(details);
		// add reports success as a boolean, and the order is then read back through list, so the
		// detail price "129" is the value returned by the server.
		assertTrue(orders.add(o));
		Order stored = orders.list("1001").get(0);
		assertEquals("129", stored.getDetails().get(0).getPrice());
		stored.setAmount("300");
		// mod, view and del are given the order read back by list, and after del the list for
		// "1001" is empty.
		orders.mod(stored);
		assertEquals("300", orders.view(stored).getAmount());
		orders.del(stored);
		assertEquals(0, orders.list("1001").size());
	}

	@Test
	public void dailyReportsAreAddedChangedViewedAndDeleted() throws Exception {
		DailyReportService reports = new DailyReportService();
		DailyReport r = new DailyReport();
		r.setUid("1001");
		r.setWhattime("20261215");
		r.setContent("走访三个社区");
		// Daily reports go through the same add, list, mod, view and del cycle as orders.
		reports.add(r);
		DailyReport stored = reports.list("1001").get(0);
		stored.setContent("走访四个社区");
		reports.mod(stored);
		assertEquals("走访四个社区", reports.view(stored).getContent());
		reports.del(stored);
		assertEquals(0, reports.list("1001").size());
	}

	@Test
	public void uploadIntervalAndPositionsReachTheServerAndTheLocalStore() throws Exception {
		login("test");
		DwInterval interval = new DwInterval();
		interval.setUsername("test");
		// mod returns the interval the server holds, whose mins value is 5.
		assertEquals(5, new DwintervalMinsService().mod(interval).getMins());

		gpsdata fix = new gpsdata();
		fix.setLatitude(32.06);
		fix.setLongitude(118.79);
		fix.setGpsTime("20261215100000000");
		// The fix sent to the server is recorded under the key "lantitude" with its latitude as
		// the string "32.06".
		new GPSService().mod(fix);
		assertEquals("32.06", backend.office().positions().get(0).get("lantitude").getAsString());
		// The same fix saved locally keeps its longitude as a double, and deleteall with the
		// listed rows leaves the table empty.
		new GpsDao(app).save(fix);
		List<gpsdata> stored = new GpsDao(app).getAllGpsdata();
		assertEquals(118.79, stored.get(0).getLongitude(), 0.0001);
		new GpsDao(app).deleteall(stored.toArray(new gpsdata[0]));
		assertEquals(0, new GpsDao(app).getAllGpsdata().size());
	}

	@Test
	public void provincesAndCitiesAreDownloadedIntoTheLocalStore() throws Exception {
		// A single call downloads provinces and their cities into the local store through the
		// given context: two provinces and four cities.
		new ProvinceService().getAllProvince("1001", app);
		assertEquals(2, new ProvinceDao(app).getProvincedata().size());
		assertEquals(4, new CityDao(app).getCitydata().size());
	}

	@Test
	public void pushChannelIsRegistered() throws Exception {
		PushChannel c = new PushChannel();
		c.setUid("1001");
		c.setCid("channel-7");
		c.setUserid("user-9");
		// The channel is posted to the accounts side of the backend and read back by its "cid".
		new PushChannelService().mod(c);
		assertEquals("channel-7", backend.accounts().channels().get(0).get("cid").getAsString());
	}

	@Test
	public void customerVisitsAreListedShownAndAdded() throws Exception {
		login("test");
		CustomerVisitService visits = new CustomerVisitService();
		CustomerVisit v = new CustomerVisit();
		v.setUid("1001");
		v.setVisittime("20261214090000000");
		CustomerVisitDetail d = new CustomerVisitDetail();
		d.setCid("2");
		d.setRecord("回访");
		v.setDetails(new ArrayList<CustomerVisitDetail>(java.util.Arrays.asList(d)));
		// The added visit has one detail for customer id "2", and list returns it at index 1 with
		// the customer name filled in.
		visits.add(v);
		assertEquals("玄武社区", visits.list("1001").get(1).getDetails().get(0).getCName());
		// Index 0 is the visit already held for "1001", and view fetches its full details.
		CustomerVisit first = visits.list("1001").get(0);
		assertEquals("宣讲儿童疫苗接种知识", visits.view(first).getDetails().get(0).getRecord());

		// FragmentHost shows whichever fragment is in its static field when it is built, so the
		// field must be set before each buildActivity.
		FragmentHost.fragment = CustomerVisitFragment_.builder().build();
		FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.list);
		// The visits load asynchronously, so the test polls until both rows are there; row 0's
		// date is shown in yyyy-MM-dd form.
		waitFor("the visits", () -> list.getAdapter().getCount() == 2);
		assertEquals("2026-12-01", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.date)).getText());

		// Details reach the detail screen as a JSON array string in the "details" extra, and each
		// compact starttime is shown in the row as yyyy-MM-dd HH:mm.
		String details = "[{\"cid\":\"1\",\"cName\":\"鼓楼社区\",\"starttime\":\"20261201090000000\",\"endtime\":\"20261201100000000\",\"record\":\"宣讲\"}]";
		CustomerVisitDetailActivity_ detail = Robolectric.buildActivity(CustomerVisitDetailActivity_.class,
				new Intent(app, CustomerVisitDetailActivity_.class).putExtra("details", details)).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.list);
		assertEquals("鼓楼社区", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.customer)).getText());
		assertEquals("2026-12-01 09:00", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.start)).getText());

		FragmentHost.fragment = VisitCreateFragment_.builder().build();
		// The create and current-visit fragments are checked only for their heading text among the
		// screen's texts.
		assertTrue(texts(Robolectric.buildActivity(FragmentHost.class).setup().get().getWindow().getDecorView())
				.contains("新建拜访"));
		FragmentHost.fragment = VisitCurrentFragment_.builder().build();
		assertTrue(texts(Robolectric.buildActivity(FragmentHost.class).setup().get().getWindow().getDecorView())
				.contains("当前拜访"));
	}

	@Test
	public void commonTabScreenShowsATabAndAPagePerEntry() {
		login("test");
		// Each tab entry carries an id, a title, a background drawable id, the fragment class to
		// load and optional params. Params is a string for the knowledge list and a number for the
		// history page.
		String tabs = "[{\"id\":1,\"title\":\"运动知识\",\"bgId\":" + R.drawable.keydis_on
				+ ",\"fragmentName\":\"com.team.child.ui.fragment.KlgListFragment\",\"params\":\"18\"},"
				+ "{\"id\":2,\"title\":\"重点疾病\",\"bgId\":" + R.drawable.normaldis_on
				+ ",\"fragmentName\":\"com.team.child.ui.fragment.KeyDiseaseFragment\"},"
				+ "{\"id\":3,\"title\":\"历史\",\"bgId\":" + R.drawable.normaldis_on
				+ ",\"fragmentName\":\"com.team.child.ui.fragment.HistoryFaqFragment\",\"params\":60}]";
		CommonTabActivity screen = start(CommonTabActivity.class, new Intent().putExtra("params", tabs)).get();
		android.widget.TabHost host = (android.widget.TabHost) screen.findViewById(android.R.id.tabhost);
		assertEquals(3, host.getTabWidget().getTabCount());
		ListView list = (ListView) screen.findViewById(R.id.lvKlg);
		// The first page's knowledge list loads asynchronously and must come to show two items.
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		host.getTabWidget().getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tab 1 hosts the key-disease fragment, recognised by one of its tiles.
		assertNotNull(screen.findViewById(R.id.iv_keydis_11));
		host.getTabWidget().getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tab 2's history page loads a URL ending in ?id=60, the params value of its entry.
		assertTrue(shadowOf((android.webkit.WebView) screen.findViewById(R.id.wvHistoryFaq)).getLastLoadedUrl()
				.endsWith("?id=60"));
	}

	@Test
	public void parentTaskPageIsShown() {
		CheckParentSipervisorActivity page = start(CheckParentSipervisorActivity.class, null).get();
		// The page is checked only for its heading text.
		assertTrue(texts(page.getWindow().getDecorView()).contains("家长任务"));
	}

	@Test
	public void localStoresKeepWhatTheyAreGiven() {
		AttenceInfo a = new AttenceInfo();
		a.setLatitude("32.06");
		a.setLongitude("118.79");
		a.setTime("20261215100000");
		// The attendance record keeps coordinates and time as strings.
		new AttenceDao(app).save(a);
		assertEquals("118.79", new AttenceDao(app).getAllattencedata().get(0).getLongitude());

		BroadCast b = new BroadCast();
		b.setImgpath("/upload/slide/slide1.jpg");
		new BroadcastDao(app).save(b);
		assertEquals("/upload/slide/slide1.jpg", new BroadcastDao(app).findAll().get(0).getImgpath());

		Checkphoto p = new Checkphoto();
		p.setUid("1001");
		p.setCid("1");
		p.setChecknum(3);
		p.setPhotopath("/sdcard/ChildCamera/CHECKIMG_1.jpg");
		new CheckPhotoDao(app).save(p);
		// The query takes the check number as the string "3" although it was saved as the int 3.
		// The local query finds the photo, while the service list for the same keys is empty.
		assertEquals(1, new CheckPhotoDao(app).query("1001", "1", "3").size());
		assertEquals(0, new CheckPhotoServices().getCheckPhotolist("1001", "1", "3").size());
	}
}
