Feature: Network conditions and geolocation through Chromium DevTools

  Scenario: User goes offline, back on 4G and reads a mocked position
    Given user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    When user set network throttling
      | true |
    And user clicks on "${wNet}"
    And user set network throttling
      | false |
    And user clicks on "${wNet}"
    And user mock geolocation
      | 18.5204 | 73.8567 | 1 |
    And user clicks on "${wGeo}"
    Then user wait and verifies "${wLog}" text value should be "[offline][click net][online][click net][click geo][geo 18.5204,73.8567]"
