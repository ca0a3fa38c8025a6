/*
 * Checks that ApplicationStartup runs the runners in their set order with unordered ones last,
 * passing them the argument run. Also checks that an event called with the same arguments it was
 * built with does nothing.
 */
package com.drarenor.gateway;

import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.schedule.leaderelection.LeaderElectionQuartz;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.InOrder;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.DefaultApplicationArguments;

class ApplicationStartupTests {

	@Test
	void runsRunnersByOrderAndUnorderedLast() throws Exception {
		DWContainerContext containerContext = mock(DWContainerContext.class);
		LeaderElectionQuartz leaderElectionQuartz = mock(LeaderElectionQuartz.class);
		CommandLineRunner unordered = mock(CommandLineRunner.class);
		ApplicationArguments arguments = new DefaultApplicationArguments();
		// The list puts the unordered runner first and the onload event last, so the verified
		// order cannot come from list position.
		new ApplicationStartup(new ArrayList<>(List.of(unordered, new DWQuartzStartupEvent(leaderElectionQuartz, arguments),
				new OnLoadMethodsStartupEvent(containerContext, arguments)))).run();
		InOrder order = inOrder(containerContext, leaderElectionQuartz, unordered);
		order.verify(containerContext).invokeDWOnloadMethods();
		order.verify(leaderElectionQuartz).startup();
		order.verify(unordered).run("run");
	}

	@Test
	void eventIgnoresBootsOwnCall() throws Exception {
		DWContainerContext containerContext = mock(DWContainerContext.class);
		// Built with the argument run and then called with run, so the arguments match and the
		// container context is never touched.
		new OnLoadMethodsStartupEvent(containerContext, new DefaultApplicationArguments("run")).run("run");
		verifyNoInteractions(containerContext);
	}
}
