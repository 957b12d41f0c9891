Feature: OTP sign-in to the sales app and the DA app

  Scenario: User signs in to the sales app with the OTP of the CAS service
    Given user sets "chrome" browser for execution
    When user login to the sales app by valid mobile number "9000000001"
    Then user verifies "${salesWelcome}" text value should be "Signed in with 9000000001"

  Scenario: A delivery associate signs in to the DA app with the OTP of the CAS service
    Given user sets "chrome" browser for execution
    When user login to the delivery app by valid mobile number "9000000002"
    Then user verifies "${daDeliverButton}" element should be visible on the page
    And user verifies "${daNotice}" element should not be visible on the page
