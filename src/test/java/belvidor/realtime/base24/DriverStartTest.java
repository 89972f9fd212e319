package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.eventrecorder.events.RuntimeParametersLoadedBem;

/**
 * Start-up: init reads the 14 user parameters (and opt1:) and the interchange's nodes; a missing,
 * short or bad parameter string or an unknown interchange stops it with the code's exception.
 */
class DriverStartTest
{
	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	@Test
	void initLoadsTheUserParameters() throws Exception
	{
		DriverRun run = new DriverRun(DriverRun.PARAMS + " opt1:0", false);
		run.host.start();
		assertTrue(run.recorded(RuntimeParametersLoadedBem.EVENT_ID));
		assertTrue(run.output().contains("started B24"), run.output());
	}

	@Test
	void badStartsRaiseTheCodesExceptions() throws Exception
	{
		assertThrows(XUserParametersNotConfigured.class, () -> new DriverRun("", false).host.start());
		assertThrows(XIncorrectNrOfUserParameters.class, () -> new DriverRun("1 0 0 0 1", false).host.start());
		// 13 parameters and an optional one are too few as well
		String thirteen = DriverRun.PARAMS.substring(0, DriverRun.PARAMS.length() - 2);
		assertThrows(XIncorrectNrOfUserParameters.class, () -> new DriverRun(thirteen + " opt1:1", false).host.start());
		assertThrows(XInvalidUserParameter.class,
				() -> new DriverRun(DriverRun.PARAMS.replaceFirst("^1", "5"), false).host.start());
		assertThrows(XInvalidUserParameter.class,
				() -> new DriverRun(DriverRun.PARAMS.replace(" 840 ", " 84 "), false).host.start());
		assertThrows(XInvalidUserParameter.class, () -> new DriverRun(DriverRun.PARAMS + " opt1:7", false).host.start());
		assertThrows(XInvalidUserParameter.class,
				() -> new DriverRun(DriverRun.PARAMS.replace(" 1 GROUP1 ", " 77 GROUP1 "), false).host.start());
		assertThrows(XInterchangeRecordRetrievalFailed.class,
				() -> new DriverRun("NOPE", DriverRun.PARAMS, null, null, false).host.start());
	}
}
